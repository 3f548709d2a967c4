/*
 * Collects bytes from ByteBuffers into a list of fixed 4096-byte chunks and then copies them into
 * one array. Only the last chunk is in write mode: when it fills, it is flipped for reading and a
 * new chunk is allocated. toArray flips the last chunk and sets last to null, so a later put
 * starts a fresh chunk. clear keeps and resets the first chunk, drops the rest, and makes that
 * first chunk current.
 */
package com.teldatec.ods.http;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BigByteBufferBuilder {
	public static final int BUFFER_SIZE = 4096;
	List<ByteBuffer> buffers = null;
	ByteBuffer last = null;

	public BigByteBufferBuilder() {
		clear();
	}

	public static void log(String s) {
		System.out.println(s);
	}

	/**
	 * Demo: 500 zero bytes and then 4096 one bytes. The first chunk takes 500 zeros and 3596 ones,
	 * the second takes the remaining 500 ones, and toArray returns 4596 bytes.
	 */
	public static void main(String[] args) throws Exception {
		BigByteBufferBuilder builder = new BigByteBufferBuilder();
		byte[] a1 = new byte[500];
		for (int i = 0; i < 500; i++) {
			a1[i] = 0;
		}
		byte[] a2 = new byte[BUFFER_SIZE];
		for (int i = 0; i < BUFFER_SIZE; i++) {
			a2[i] = 1;
		}

		builder.put(ByteBuffer.wrap(a1));
		builder.put(ByteBuffer.wrap(a2));
		log(HexDump.dumpInSimpleHexa(builder.toArray()));
	}

	protected void addNewBuffer() {
		last = ByteBuffer.allocate(BUFFER_SIZE);
		buffers.add(last);
	}

	public void clear() {
		if ((buffers != null) && (buffers.size() > 0)) {
			ByteBuffer b = buffers.get(0);
			buffers.clear();
			((Buffer) b).clear();
			buffers.add(b);
			last = b;
		} else {
			buffers = new ArrayList<>();
			addNewBuffer();
		}
	}

	public void put(ByteBuffer buffer) {
		if (buffer == null)
			return;
		while (buffer.hasRemaining()) {
			if (last == null) {
				addNewBuffer();
			}
			if (!(last.hasRemaining())) {
				((Buffer) last).flip();
				addNewBuffer();
			}
			// ByteBuffer.put(ByteBuffer) throws if the source holds more than the destination can
			// take. So when the source is larger, a duplicate is limited to the space left, and
			// the source is then advanced by that many bytes.
			if (buffer.remaining() > last.remaining()) {
				int sz = last.remaining();
				ByteBuffer b = buffer.duplicate();
				((Buffer) b).limit(b.position() + sz);
				last.put(b);
				((Buffer) buffer).position(buffer.position() + sz);
			} else {
				last.put(buffer);
			}
		}
	}

	/**
	 * Adds up the chunk limits, which is exact once every chunk has been flipped, as toArray does
	 * before calling this.
	 */
	public int size() {
		int len = 0;
		for (ByteBuffer b : buffers) {
			len += b.limit();
		}
		return len;
	}

	public byte[] toArray() {
		if (last != null) {
			((Buffer) last).flip();
			last = null;
		}
		int s = size();
		if (s < 1) {
			return new byte[0];
		}
		byte[] array = new byte[s];
		int i = 0;
		for (ByteBuffer b : buffers) {
			while (b.hasRemaining())
				array[i++] = b.get();
			((Buffer) b).flip();
		}
		return array;
	}

	/**
	 * Tries to put at most len bytes from the src buffer into this buffer.
	 * Returns the number of bytes actually put.
	 */
	public int put(ByteBuffer buffer, int len) {
		// Returns 0 for a null or empty source or a len below 1. For example, with 10 bytes
		// remaining and len 4, a duplicate limited to 4 bytes is stored, the source advances by 4,
		// and 4 is returned.
		if ((buffer == null) || (!(buffer.hasRemaining())) || (len < 1))
			return 0;

		int sz = buffer.remaining();

		if (sz <= len) {
			put(buffer);
			return sz;
		}

		ByteBuffer b = buffer.duplicate();
		((Buffer) b).limit(b.position() + len);
		put(b);
		((Buffer) buffer).position(buffer.position() + len);
		return len;
	}
}
