/*
 * Formats bytes and strings for display: plain hex strings in both directions, a row dump with
 * offset, hex and text columns, and Latin-1 text views of a ByteBuffer. The ByteBuffer readers
 * `dump`, `dumpInSimpleHexa`, `toDisplayableString`, `toOnlineDisplayableString` and `toString`
 * work on a `duplicate()`, so the caller's position is left where it was. `dump(String)` builds
 * each row through `addLine`, which uses `right` for the offset column and `addChar` for each hex
 * pair.
 */
package com.teldatec.ods.http;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class HexDump {
	/**
	 * Width that `right` pads the decimal row offset to; an offset with more digits is printed in
	 * full without padding.
	 */
	private final static int OFFSET_LEN = 5;
	/**
	 * Bytes per row in both `dump` methods, and the width that `addLine` pads a short last row to.
	 */
	private final static int SLICE = 16;

	/**
	 * Keeps only the low 8 bits, so a char above 0xFF prints as its low byte, and pads to two
	 * lowercase digits: '\n' gives "0a".
	 */
	private static void addChar(final StringBuffer buff, final char c) {
		final String v = Integer.toHexString(c & 0xff);
		if (v.length() < 2) {
			buff.append("0");
		}
		buff.append(v);
	}

	/**
	 * Writes one row as offset, hex column and text column; count is clipped to the end of the
	 * array. For a 5-char string at offset 0 the row is "    0| ", five hex pairs, then 11
	 * three-space gaps so the closing bar lines up with full rows.
	 */
	private static void addLine(final StringBuffer buff, final char[] l,
			final int offset, final int count) {
		if (buff == null || l == null || offset < 0 || count < 0) {
			return;
		}
		int idx = offset;
		int max = l.length < offset + count ? l.length : offset + count;
		right(buff, offset);
		buff.append("| ");
		while (idx < max) {
			addChar(buff, l[idx]);
			buff.append(" ");
			idx++;
		}

		if (max < offset + SLICE) {
			idx = max;
			while (idx < offset + SLICE) {
				buff.append("   ");
				idx++;
			}
		}

		buff.append("|");

		idx = offset;
		while (idx < max) {
			char c = l[idx];
			// Control characters print as '.' so a newline in the data can't break the row layout.
			if (Character.isISOControl(c)) {
				buff.append(".");
			} else {
				buff.append(c);
			}
			idx++;
		}
		buff.append("|\n");
	}

	/**
	 * Turns each pair of hex digits into one char, so "4142" gives "AB"; odd length gives null,
	 * and a non-hex pair makes `Integer.parseInt` throw `NumberFormatException`.
	 */
	public static String decodeHex(final String src) {
		if (src == null) {
			return null;
		}
		final int len = src.length();
		if (len % 2 != 0) {
			return null;
		}
		final StringBuffer out = new StringBuffer();
		int i = 0;
		String t;
		while (i < len) {
			t = src.substring(i, i + 2);
			out.append((char) Integer.parseInt(t, 16));
			i = i + 2;
		}

		return out.toString();
	}

	public static ByteBuffer decodeHexToBuffer(final String src) {
		if (src == null) {
			return null;
		}
		final int len = src.length();
		if (len % 2 != 0) {
			return null;
		}
		final ByteBuffer out = ByteBuffer.allocate(len / 2);
		int i = 0;
		String t;
		while (i < len - 1) {
			t = src.substring(i, i + 2);
			out.put((byte) (Integer.parseInt(t, 16) & 0xff));
			i = i + 2;
		}
		// Flip sets position 0 and limit to the bytes written, so the buffer is returned ready to
		// read.
		out.flip();
		return out;
	}

	/**
	 * Writes 16 hex pairs per line with no separators; i is the column within the row. A newline
	 * is added at the end only for a partial last row: 20 bytes give 32 chars, a newline, 8 chars,
	 * a newline.
	 */
	public static String dump(final ByteBuffer b) {
		final ByteBuffer u = b.duplicate();
		int i = 0;
		final StringBuffer buff = new StringBuffer(
				(u.remaining() / 8 + u.remaining()));
		while (u.hasRemaining()) {
			addChar(buff, (char) u.get());
			i = ++i % SLICE;
			if (i == 0) {
				buff.append("\n");
			}
		}
		if (i > 0) {
			buff.append("\n");
		}
		return buff.toString();
	}

	public static String dumpInSimpleHexa(final byte[] b) {
		if (b == null) {
			return null;
		}
		final StringBuilder out = new StringBuilder(b.length * 2);
		int i = 0;
		String v;
		while (i < b.length) {
			// Masking makes negative bytes print as their unsigned value: (byte) 0xFF gives "ff",
			// not "ffffffff".
			v = Integer.toHexString(b[i] & 0xff);
			if (v.length() < 2) {
				out.append("0");
				out.append(v);
			} else {
				out.append(v);
			}
			i++;
		}

		return out.toString();
	}

	public static String dumpInSimpleHexa(final ByteBuffer b) {
		if (b == null) {
			return null;
		}
		final StringBuilder out = new StringBuilder(b.remaining() * 2);
		final ByteBuffer i = b.duplicate();
		String v;
		while (i.hasRemaining()) {
			v = Integer.toHexString(i.get() & 0xff);
			if (v.length() < 2) {
				out.append("0");
				out.append(v);
			} else {
				out.append(v);
			}
		}

		return out.toString();
	}

	/**
	 * One `addLine` call per 16 chars; an empty string yields "" and null yields "(null)".
	 */
	public static String dump(final String toDump) {
		if (toDump == null) {
			return "(null)";
		}
		final StringBuffer buff = new StringBuffer((toDump.length() / 8 * 12 + toDump
				.length() * 3));

		char[] toDumpAr = toDump.toCharArray();
		int pos = 0;

		while (pos < toDumpAr.length) {
			addLine(buff, toDumpAr, pos, SLICE);
			pos += SLICE;
		}

		return buff.toString();
	}

	public static void log(String line) {
		System.out.println(line);
	}

	/**
	 * Returns a view of at most limit bytes from the current position; when limit exceeds what
	 * remains, b itself comes back unchanged.
	 */
	public static ByteBuffer limitBuffer(ByteBuffer b, int limit) {
		if (b == null || limit > b.remaining()) {
			return b;
		}
		b = b.duplicate();
		b.limit(b.position() + limit);
		return b;
	}

	public static void main(String[] args) throws Exception {
		// 15 bytes; the second log prints only the first 10 of them, "0102030405060708090a".
		ByteBuffer b = decodeHexToBuffer("0102030405060708090A0B0C0D0E0F");
		log(dumpInSimpleHexa(b));
		log(dumpInSimpleHexa(limitBuffer(b, 10)));

	}

	/**
	 * Right-aligns the offset: 16 becomes "   16", while 123456 is appended as is.
	 */
	private static void right(final StringBuffer buff, final int i) {
		final String value = String.valueOf(i);
		final int len = value.length();

		final int dif = OFFSET_LEN - len;
		if (dif > 0) {
			for (int idx = 0; idx < dif; idx++) {
				buff.append(" ");
			}
			buff.append(value);
			return;
		}
		buff.append(value);
	}

	/**
	 * Decodes as ISO-8859-1, replacing bad input with "?", then turns CR and LF into spaces so the
	 * text fits on one line. It returns "" if the decoder throws.
	 */
	public static String toOnlineDisplayableString(final ByteBuffer b) {
		if (b == null) {
			return "(null)";
		}
		if (!b.hasRemaining()) {
			return "(empty)";
		}
		final ByteBuffer u = b.duplicate();
		String r = null;
		try {
			r = Charset.forName("ISO8859_1")
					.newDecoder()
					.onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE)
					.replaceWith("?").decode(u).toString();
			r = r.replace('\r', ' ');
			r = r.replace('\n', ' ');
			return r;

		} catch (CharacterCodingException e) {

		}
		return "";
	}

	/**
	 * Same decoding as `toOnlineDisplayableString`, but line breaks are kept.
	 */
	public static String toDisplayableString(final ByteBuffer b) {
		if (b == null) {
			return "(null)";
		}
		if (!b.hasRemaining()) {
			return "(empty)";
		}
		final ByteBuffer u = b.duplicate();
		String r = null;
		try {
			r = Charset.forName("ISO8859_1")
					.newDecoder()
					.onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE)
					.replaceWith("?").decode(u).toString();
			return r;

		} catch (CharacterCodingException e) {

		}
		return "";
	}

	public static String toString(final ByteBuffer buffer) {
		if (buffer == null) {
			return "(null)";
		}
		if (!buffer.hasRemaining()) {
			return "(empty)";
		}
		final ByteBuffer duplicate = buffer.duplicate();
		final StringBuffer out = new StringBuffer(
				(duplicate.remaining() / 8 + duplicate.remaining()));
		while (duplicate.hasRemaining()) {
			// Each byte is masked to its unsigned value before the cast, so bytes at 0x80 and
			// above map to the matching Latin-1 chars.
			out.append((char) (duplicate.get() & 0xff));
		}
		return out.toString();
	}
}
