/*
 * Decodes one HTTP response fed in pieces through `pushContent(ByteBuffer)`, driven by `state`:
 * NONE reads the status line, RESPONSE reads headers, and HEADERS chooses a body mode of chunked,
 * content-length or read-until-close. INSIDE_CHUNK and OUTSIDE_CHUNK alternate between chunk data
 * and size lines. The switch cases fall through, so a single push can cover status, headers and
 * body. A line that is not yet complete is left in the buffer with its position restored, to be
 * read on a later push. Each call returns CONTINUE, RETURN or ERROR, and errorCode records the
 * reason for an error.
 */
package com.teldatec.ods.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple HTTP response decoder. <br/>
 *
 * It is based on the state principle and can be used with a data flow
 * (aka. data packets). It does use an internal buffer for storing
 * temporarily the content data.
 *
 * It handles one HTTP response at a time; on a 100 or 101 response it
 * resets and waits for the next one.
 *
 * It can handle chunked content, a defined content-length or content read
 * until the connection is closed.
 */
public class HttpBinaryDecoder2 extends ErrorResponse implements Decoder {
	/**
	 * Matches e.g. "HTTP/1.1 200 OK" as version "1.1" and code "200"; a space must follow the
	 * code, so "HTTP/1.1 200" alone fails with errorCode 2.
	 */
	private static Pattern firtsLine2 = Pattern
			.compile("HTTP/(\\d\\.\\d) (\\d{1,3}) .*");
	private static final int MAX_LENGTH = 1000 * 1000; // 1 MB
	int httpResponse;
	HashMap<String, String> headers;
	String httpVersion = null;

	private boolean chunkMode;
	private boolean contentLengthIsKnown;
	private boolean connectionClosed;
	BigByteBufferBuilder content = new BigByteBufferBuilder();
	int errorCode;
	private boolean computeHttp400ErrorContents = false;
	private boolean computeHttp500ErrorContents = false;
	/**
	 * Caps the body size in bytes and is checked against content-length, each chunk size and
	 * close-delimited data; `reset` leaves it and both compute flags as they were.
	 */
	private long maxSize = MAX_LENGTH;
	private STATE state;
	/**
	 * Bytes still expected in the current chunk or content-length body; it is -1 after `reset` and
	 * 0 for chunked mode before the first size line.
	 */
	private int theorycalContentLength;

	enum STATE {
		NONE, RESPONSE, HEADERS, INSIDE_CHUNK, OUTSIDE_CHUNK;
	}

	public HttpBinaryDecoder2() {
		reset();
	}

	@Override
	public String getContent() {

		// Decodes with the platform default charset, whatever the content-type says.
		return new String(getContentBytes());
	}

	@Override
	public InputStream getContentAsInputStream() {

		return new ByteArrayInputStream(getContentBytes());
	}

	@Override
	public byte[] getContentBytes() {

		return content.toArray();
	}

	@Override
	public ByteBuffer getContentBytesBuffer() {

		return ByteBuffer.wrap(getContentBytes());
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getHeader(String name) {
		if (headers != null) {
			return headers.get(name);
		}
		return null;
	}

	/**
	 * Returns a copy, so changing the result has no effect on the decoder.
	 */
	@Override
	public Map<String, String> getHeaders() {
		// avoid modification of the map
		return new HashMap<>(headers);
	}

	@Override
	public String getHttpVersion() {
		return httpVersion;
	}

	public long getMaxSize() {
		return maxSize;
	}

	@Override
	public int getResponse() {
		return httpResponse;
	}

	public String getState(){
		return state.name();
	}
	public boolean isComputeHttp400ErrorContents() {
		return computeHttp400ErrorContents;
	}

	public boolean isComputeHttp500ErrorContents() {
		return computeHttp500ErrorContents;
	}

	/**
	 * Null until the headers are complete. A content-type starting with "text" or
	 * "application/smil", or containing "xml", counts as text, so "application/soap+xml" gives
	 * FALSE; a missing content-type gives TRUE.
	 */
	@Override
	public Boolean isContentBinary() {
		if (state != STATE.HEADERS && state != STATE.INSIDE_CHUNK
				&& state != STATE.OUTSIDE_CHUNK) {
			return null;
		}

		final String ct = headers.get("content-type");
		if (ct != null
				&& (ct.startsWith("text") || ct.startsWith("application/smil") || ct
						.indexOf("xml") > -1)) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	@Override
	public String printErrorCode() {

		// errorCode 0 means no error was recorded, even while the response is still incomplete;
		// that is why the state and the bytes read so far are shown.
		if (errorCode == 0) {
			return "OK [http:" + httpResponse + "] (state:" + state.name()
					+ " content:" + content.size() + ")";
		}
		if (errorCode == 1) {
			return "KO [http:" + httpResponse + "]";
		}
		return "KO [error:" + Response.ERROR_NAMES[errorCode] + "]";
	}

	@Override
	public Decoder.Actions pushContent(final CharSequence cs) {
		throw new RuntimeException("Not supported");
	}

	@Override
	public Decoder.Actions pushContent(final ByteBuffer byteContent) {

		switch (this.state) {

		case NONE:
			final String line = readNextLine(byteContent);
			if (line == null || line.length() < 1) {
				return Decoder.Actions.CONTINUE;
			}
			Matcher m2 = firtsLine2.matcher(line);
			if (!m2.matches()) {
				this.errorCode = 2;
				return Decoder.Actions.ERROR;
			}
			String version = null;
			int code = -1;
			// The regex already restricts the code to one to three digits, so the parse only fails
			// if the groups are missing; httpResponse then stays at -1 and is rejected below.
			try {
				version = m2.group(1);
				this.httpVersion = version;
				code = Integer.parseInt(m2.group(2));
				this.httpResponse = code;
			} catch (final Exception ignored) {
			}

			// This accepts 100 to 399, plus 400 if computeHttp400ErrorContents is set and 500 if
			// computeHttp500ErrorContents is set.
			if (this.httpResponse < 100
					|| (this.httpResponse > 400 && this.httpResponse != 500)
					|| (this.httpResponse == 400 && !computeHttp400ErrorContents)
					|| (this.httpResponse == 500 && !computeHttp500ErrorContents)) {
				this.errorCode = 1;
				return Decoder.Actions.ERROR;
			}
			// There is no break here, so control falls into the header loop with the same buffer.
			this.state = STATE.RESPONSE;

		case RESPONSE:// reading headers...
			while (true) {
				final String pair = readNextLine(byteContent);

				if (pair == null) {
					break;
				}

				if (pair.length() < 1) { // found empty line
					this.state = STATE.HEADERS;
					break;
				}

				final int colon = pair.indexOf(":");
				if (colon < 1) { // missing colon
					this.errorCode = 11;
					return Decoder.Actions.ERROR;
				}
				// Header names are lowercased, so lookups here use lowercase keys; a repeated
				// header keeps only its last value.
				final String name = pair.substring(0, colon).toLowerCase()
						.trim();
				final String value = pair.substring(colon + 1).trim();
				// TODO : handle multiple values : use a list
				this.headers.put(name, value);
			}

			if (state == STATE.RESPONSE) {
				// headers are not complete yet: wait for the next push.
				return Decoder.Actions.CONTINUE;
			}
			// if code 100 or 101, reset and read what follows as the next response
			if (this.httpResponse == 100 || this.httpResponse == 101) {
				// The interim response is dropped, and the rest of the same buffer is parsed as a
				// new status line.
				this.reset();
				return pushContent(byteContent);
			}
			// Other 1xx, 3xx and a disallowed 400/500 return right after the headers, with no body read.
			if ((this.httpResponse == 400 && !computeHttp400ErrorContents)
					|| (this.httpResponse == 500 && !computeHttp500ErrorContents)
					|| this.httpResponse < 200
					|| (this.httpResponse != 400 && this.httpResponse != 500 && this.httpResponse > 299)) {
				return Decoder.Actions.RETURN;
			}

			// ok we received HTTP headers, need to examine them if there is
			// chunking or content lenght
			if (this.headers.containsKey("content-length")) {

				try {
					// A non-numeric content-length leaves the length unknown instead of failing.
					final int ln = Integer.parseInt(this.headers
							.get("content-length"));
					this.theorycalContentLength = ln;
					if (ln > maxSize) {
						this.errorCode = 8;
						return Decoder.Actions.ERROR;
					} else {
						this.contentLengthIsKnown = true;
					}
				} catch (final Exception ignored) {
					contentLengthIsKnown = false;
				}

			}

			final String chunk = this.headers.get("transfer-encoding");
			// Chunked encoding wins over any content-length that is also present.
			if ("chunked".equals(chunk)) {
				this.chunkMode = true;
				this.contentLengthIsKnown = false;
				this.theorycalContentLength = 0;
			}

			final String connect = this.headers.get("connection");
			if ("close".equals(connect)) {
				this.connectionClosed = true;
			}

			// Weird way to handle this in case "no-content" status codes are
			// met.
			if (this.chunkMode || this.contentLengthIsKnown
					|| this.connectionClosed) {
			} else if (this.httpResponse == 204) {
				return Decoder.Actions.RETURN;
			} else if (this.httpResponse > 199 && this.httpResponse < 300) {
				this.errorCode = 3;
				return Decoder.Actions.ERROR;
			}
			// Reached with a body mode set, or for an allowed 400 or 500 without one. In that last
			// case HEADERS keeps returning CONTINUE, and `closeConnection` then reports errorCode
			// 12.
			state = STATE.HEADERS;

		case HEADERS:
			if (this.chunkMode) {
				return readBufferWithChunkSize(byteContent);
			}
			if (contentLengthIsKnown) {
				return readBufferWithContentLen(byteContent);
			}
			if (connectionClosed) {
				return readBufferTillConnectionClosed(byteContent);
			}
			return Decoder.Actions.CONTINUE;

		case INSIDE_CHUNK:
			return readBufferForChunkContent(byteContent);
		case OUTSIDE_CHUNK:
			return readBufferWithChunkSize(byteContent);
		default:
			return Decoder.Actions.ERROR;
		}
	}

	/**
	 * Reads every remaining byte as a Latin-1 char, then resets to the mark so the buffer is not
	 * consumed; this replaces any mark set earlier.
	 */
	public String readAllLines(final ByteBuffer b) {
		if (b == null) {
			return null;
		}
		if (!b.hasRemaining()) {
			return null;
		}
		b.mark();
		char ch;
		final StringBuilder out = new StringBuilder(1000);
		while (b.hasRemaining()) {
			ch = (char) (b.get() & 0xff);
			out.append(ch);
		}
		b.reset();
		return out.toString();
	}

	/**
	 * With a chunk of 10 bytes and a push of 4, 6 are still expected and the call returns
	 * CONTINUE. On the next push of 8 bytes, 6 are taken and the next size line is then read from
	 * bb.
	 */
	Decoder.Actions readBufferForChunkContent(final ByteBuffer bb) {

		if (!bb.hasRemaining()) {
			return Decoder.Actions.CONTINUE;
		}

		final int currentSize = bb.remaining();
		if (currentSize < theorycalContentLength) {

			theorycalContentLength -= bb.remaining();
			content.put(bb);
			return Decoder.Actions.CONTINUE;
		}
		content.put(bb, theorycalContentLength);
		theorycalContentLength = 0;
		state = STATE.OUTSIDE_CHUNK;
		return readBufferWithChunkSize(bb);
	}

	/**
	 * Rejects the whole push if it would take the body past maxSize: with 999,990 bytes held and
	 * the default cap, a 20-byte push gives errorCode 8.
	 */
	Decoder.Actions readBufferTillConnectionClosed(final ByteBuffer b) {
		if (b.remaining() > maxSize - content.size()) {
			errorCode = 8;
			return Decoder.Actions.ERROR;
		}
		content.put(b);
		return Decoder.Actions.CONTINUE;
	}

	Decoder.Actions readBufferWithChunkSize(final ByteBuffer b) {
		if (!b.hasRemaining()) {
			return Decoder.Actions.CONTINUE;
		}

		// One empty line is allowed, since a CRLF follows each chunk's data; a second empty line
		// is errorCode 7.
		String line = readNextLine(b);
		if (line != null && line.length() < 1) {// empty line, normally between
			// two chunks
			line = readNextLine(b);
		}
		if (line == null) {
			return Decoder.Actions.CONTINUE;
		}
		if (line.length() < 1) {// still empty line. it is not normal.
			errorCode = 7;
			return Decoder.Actions.ERROR;
		}
		int ln;
		try {
			// The size is hex, so "1a" means 26 bytes; text after the digits, such as ";x", fails
			// parsing and gives errorCode 7.
			ln = Integer.parseInt(line.trim(), 16);
			theorycalContentLength = ln;
			if (theorycalContentLength > maxSize - content.size()) {
				errorCode = 8;
				return Decoder.Actions.ERROR;
			}

		} catch (final NumberFormatException exception) {
			errorCode = 7;
			return Decoder.Actions.ERROR;
		}
		// A zero-size chunk ends the body; anything after it is not read.
		if (ln == 0) {
			return Decoder.Actions.RETURN; // return response
		}

		if (ln < 0) {
			errorCode = 6;
			return Decoder.Actions.ERROR;
		}
		state = STATE.INSIDE_CHUNK;
		return readBufferForChunkContent(b);
	}

	/**
	 * Once enough bytes are present, all the rest of b is appended and the response is returned.
	 */
	Decoder.Actions readBufferWithContentLen(final ByteBuffer b) {

		if (b.remaining() < theorycalContentLength) {
			theorycalContentLength -= b.remaining();
			content.put(b);
			return Decoder.Actions.CONTINUE;
		}
		if (this.httpResponse != 100 && this.httpResponse != 101) {
			content.put(b);
			return Decoder.Actions.RETURN;
		}
		// if code 100 or 101, reset response object
		this.reset();
		return Decoder.Actions.CONTINUE;

	}

	/**
	 * Returns one line without its '\n', dropping every '\r', so "Host: x\r\n" gives "Host: x". If
	 * no '\n' arrives, it resets to the mark and returns null, leaving the partial line to be read
	 * again.
	 */
	public String readNextLine(final ByteBuffer bytes) {
		if (bytes == null) {
			return null;
		}
		if (!bytes.hasRemaining()) {
			return null;
		}
		bytes.mark();
		final StringBuilder out = new StringBuilder(250);
		while (bytes.hasRemaining()) {
			final char ch = (char) (bytes.get() & 0xff);
			if (ch == '\r') {

				continue;
			}
			if (ch == '\n') {
				return out.toString();
			}
			out.append(ch);
		}
		bytes.reset();
		return null;
	}

	/**
	 * should be called before used again.
	 */
	public void reset() {
		// Clears all per-response parse state; maxSize and the 400/500 flags are kept.
		this.httpVersion = null;
		this.httpResponse = -1;
		this.headers = new HashMap<>();
		this.content = new BigByteBufferBuilder();
		this.errorCode = 0;
		this.theorycalContentLength = -1;
		this.state = STATE.NONE;
		this.contentLengthIsKnown = false;
		this.chunkMode = false;
		this.connectionClosed = false;
	}

	public void setComputeHttp400ErrorContents(
			boolean computeHttp400ErrorContents) {
		this.computeHttp400ErrorContents = computeHttp400ErrorContents;
	}

	public void setComputeHttp500ErrorContents(
			boolean computeHttp500ErrorContents) {
		this.computeHttp500ErrorContents = computeHttp500ErrorContents;
	}

	protected void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public Decoder.Actions closeConnection() {
		if (this.connectionClosed) {
			return Decoder.Actions.RETURN;
		}
		errorCode = 12;
		return Decoder.Actions.ERROR;
	}

	@Override
	public String debug() {
		final ByteBuffer c = getContentBytesBuffer();
		final String t = utilToString(c);
		final StringBuffer s = new StringBuffer(t.length() + 150);
		s.append("{").append("http:").append(httpResponse).append("; ");
		s.append("errorCode:").append(Response.ERROR_NAMES[errorCode]).append("; ");
		s.append("content:\n").append(t).append("}");
		return s.toString();

	}

	/**
	 * Bytes 0x80 and above are negative as Java bytes and fail the `v > 31` test, so 0xC3 shows as
	 * '@', as do control bytes other than \n, \r and \t.
	 */
	public static String utilToString(final ByteBuffer b) {
		if (b == null) {
			return "(null)";
		}
		if (!b.hasRemaining()) {
			return "(empty)";
		}

		final ByteBuffer duplicate = b.duplicate();

		int cur = duplicate.remaining();
		final byte[] ar = new byte[cur];
		cur = 0;
		byte v;
		while (duplicate.hasRemaining()) {
			v = duplicate.get();
			if (v > 31 || v == '\n' || v == '\r' || v == '\t') {
				ar[cur++] = v;
			} else {
				ar[cur++] = 64; // value of @
			}
		}
		return new String(ar);
	}

}
