package com.teldatec.ods.http;

import java.nio.ByteBuffer;

/**
 * A Response that receives content as bytes or characters and is told when the connection closes,
 * each call answering with ERROR, CONTINUE or RETURN.
 */
public interface Decoder extends Response {
	public Actions pushContent(ByteBuffer bb);
	public Actions closeConnection();
	public Actions pushContent(CharSequence cs);
	public enum Actions {
		ERROR, CONTINUE, RETURN
	}
}
