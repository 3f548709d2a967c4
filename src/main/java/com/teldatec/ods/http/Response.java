package com.teldatec.ods.http;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

public interface Response {
	
	/**
	 * Error codes double as indexes into ERROR_NAMES, so each constant must equal the position of
	 * its name there.
	 */
	public final static int OK = 0;
	public final static int ERROR_BAD_RESPONSE_CODE = 1;
	public final static int ERROR_BAD_RESPONSE_FORMAT = 2;
	public final static int ERROR_NO_LENGTH = 3;
	public final static int ERROR_TIMEOUT = 4;
	public final static int ERROR_INTERNAL = 5;
	public final static int ERROR_NO_CHUNK_LENGTH = 6;
	public final static int ERROR_BAD_CHUNK_LENGTH = 7;
	public final static int ERROR_MAX_LENGTH_EXCEEDED = 8;
	public final static int ERROR_IO_READ = 9;
	public final static int ERROR_IO_CONNECT = 10;
	public final static int ERROR_BAD_HEADER_FORMAT = 11;
	public static final int ERROR_UNEXPECTED_CONNEXION_CLOSED = 12;
	
	/**
	 * Indexed by error code; adding a code means appending its name at the same position, keeping
	 * the array as long as the highest code plus one.
	 */
	public final static String[] ERROR_NAMES =  
		{
		"OK", 
		"ERROR_BAD_RESPONSE_CODE", 
		"ERROR_BAD_RESPONSE_FORMAT",
		"ERROR_NO_LENGTH",
		"ERROR_TIMEOUT",
		"ERROR_INTERNAL",
		"ERROR_NO_CHUNK_LENGTH",
		"ERROR_BAD_CHUNK_LENGTH",
		"ERROR_MAX_LENGTH_EXCEEDED",
		"ERROR_IO_READ",
		"ERROR_IO_CONNECT",
		"ERROR_BAD_HEADER_FORMAT",
		"ERROR_UNEXPECTED_CONNEXION_CLOSED"
		};
	/**
	 * Method debug.
	 * @return String
	 */
	public String debug();
	/**
	 * A String of the error code
	 * @return String
	 */
	public String printErrorCode();
	/**
	 * The error code ( a number )
	 * @return int
	 */
	public int getErrorCode();
	/**
	 * Method getContent.
	 * @return String
	 */
	public String getContent();
	/**
	 * Method getContentBytes.
	 * @return returns the content as bytes
	 */
	public byte[] getContentBytes();
	/**
	 * Method getHeader.
	 * @param name The headers name
	 * @return String
	 */
	public String getHeader(String name);
	/**
	 * Method getHttpVersion.
	 * @return String
	 */
	public String getHttpVersion();
	/**
	 * Method getResponse.
	 * @return int
	 */
	public int getResponse();
	/**
	 * Method getContentAsInputStream.
	 * @return returns the content as InputStream
	 */
	public InputStream getContentAsInputStream();
	/**
	 * Method getContentBytesBuffer.
	 * @return returns the content as a ByteBuffer
	 */
	public ByteBuffer getContentBytesBuffer();
	/**
	 * Method isContentBinary.
	 * @return returns true if the content is binary
	 */
	public Boolean isContentBinary();
	/**
	 * Method getHeaders.
	 * @return returns the headers as a Map
	 */
	public Map<String, String> getHeaders();
		
}
