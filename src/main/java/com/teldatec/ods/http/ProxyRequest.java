package com.teldatec.ods.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * this class represent a HTTP request with the Capability to send binaries files with
 * 
 * HTTP get method
 * <pre>
 * ProxyRequest req = new ProxyRequest();
 * req.setUrl(new URL("http://service.example/monservice"));
 * req.putParam("a","1"); 
 * req.putParam("b","2");
 * req.putHeader("User-Agent","Mozilla");
 * System.out.println(req.getResponse().getContent());
 * </pre>
 */
public class ProxyRequest extends DefaultMethod {

	/**
	 * Same joining as ODSHttpRequest.concatBuffer: each part must be array-backed, and only its
	 * remaining bytes are copied.
	 */
	public static byte[] concatBuffer(List<ByteBuffer> parts) {
		if (parts == null || parts.size() < 1)
			return new byte[0];
		int size=0;
		int i=0;
		for (ByteBuffer part : parts) {
			size += part.remaining();
		}	

		if (size == 0)
			return new byte[0];
		byte[] encoded = new byte[size];
		for (ByteBuffer part : parts) {
			System.arraycopy(part.array(), part.arrayOffset() + part.position(), encoded, i, part.remaining());
			i+=part.remaining();
		}	

		return encoded;
	}
	

	String method;
	HeadersMap headers ;
	ParamsMap params;
	URL url ;
	byte[] content;
	/**
	 * Constructor
	 */
	public ProxyRequest(){
		super();
		url = null;
		params = new ParamsMap();
		headers = new HeadersMap();
		method = "GET";
	}

	
	/**
	 * build the request in ByteBuffer with encoding
	 * @return the record request
	 */
	protected ByteBuffer buidlEncodedRequest() {
	
		CharsetEncoder encoder = charset.newEncoder();
		List<ByteBuffer> bb = new ArrayList<ByteBuffer>();
		String sb ;
		// The request line uses only the URL path plus generated parameters; any query in the URL
		// itself is dropped.
		sb = method + " " + (url.getPath().length() == 0 ? "/" : url.getPath()) + params.generateForGet() + " HTTP/1.1\r\n"
		+ headers.generate() + "\r\n";
		
		try {			
			bb.add(encoder.encode(CharBuffer.wrap(sb)));
		} catch (CharacterCodingException e) {
			// A character that cannot be encoded makes this return null instead of throwing.
			return null;
		}

		// The body is framed as a single chunk of chunked transfer encoding; for 26 bytes the size
		// line is "1a\r\n". No Transfer-Encoding header is added here, so the caller must set it.
		if (content != null && content.length > 0) {
			// Chunk size in hexadecimal
			bb.add(ByteBuffer.wrap(new StringBuilder().append(Integer.toHexString(content.length)).append("\r\n").toString().getBytes()));
			// The chunk
			bb.add(ByteBuffer.wrap(content));
			// End of the chunk, last chunk and end of the body
			bb.add(ByteBuffer.wrap("\r\n0\r\n\r\n".getBytes()));
			
		}
		
		return ByteBuffer.wrap(concatBuffer(bb));		
	}


	/**
	 * Connect to the server defined in the URL request with a chanel
	 * @return the opened chanel
	 * @throws IOException
	 */
	protected SocketChannel connect() throws IOException {
		SocketChannel channel;
		InetSocketAddress a = new InetSocketAddress(url.getHost(), 
				(url.getPort() < 1 ? 80 : url.getPort()));
		channel = SocketChannel.open();
		channel.configureBlocking(false);
		return openChannel(channel,a);
	}

	/**
	 * return the method content
	 * @return the method content
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * get a response to the request 
	 * @see Response
	 */
	public Response getResponse() throws IOException {
		// Without a URL no connection is attempted and null is returned. Unlike ODSHttpRequest, no
		// Content-length header is set.
		if (url == null)
			return null;
		return super.getResponse();
	}
	
	/**
	 * return the URL as a string
	 */
	protected String getUrl() {
		return (url == null ? "null" : url.toString());
	}
	
	/**
	 * put a single header with an value. 
	 * @param name : the name of the header
	 * @param value : the value of the header
	 */
	public void putHeader(String name, String value) {
		headers.put(name,value);
	}

	/**
	 * Method putHeaders.
	 * 
	 * @param h
	 */
	public void putHeaders(Map<String, String> h){
		headers.putAll(h);
	}

	/**
	 * Method putHeadersMap.
	 * 
	 * @param h
	 */
	public void putHeadersMap(Map<?,?> h){
		headers.putHeadersMap(h);
	}

	/**
	 * Method putParam.
	 * 
	 * @param name
	 * @param value
	 *            The value of the parameter
	 */
	public void putParam(String name, String value) {
		params.put(name,value);		
	}

	/**
	 * Method putParams.
	 * 
	 * @param p
	 */
	public void putParams(Map<String, String> p){
		params.putAll(p);
	}

	/**
	 * Method putParamsMap.
	 * 
	 * @param p
	 */
	public void putParamsMap(Map<?,?> p){
		params.putParamsMap(p);
	}

	/**
	 * Method setContent.
	 * 
	 * @param content
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * Method setMethod.
	 * 
	 * @param method
	 *            The String method name ( GET POST )
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Method setUrl.
	 * 
	 * @param url
	 *            The URL()
	 */
	public void setUrl(URL url) {
		this.url = url;
	}

	/**
	 * 
	 * @return the URL and the request as a string
	 */
	public String toString(){
		return "url = " + (url == null ? "(null)" : url.toString()) 
		+ " request = " + buildRequest().toString();
	}


	/**
	 * 
	 * @return the URL and the request as a string in a HTML format
	 */
	public String toStringHtml(){
		return "url = " + (url == null ? "(null)" : url.toString())  
		+ "<br>\nrequest = " + buildRequest().toString().replaceAll("\\r\\n", "<br>\n");
	}

	/**
	 * Returns null, so toString and toStringHtml throw NullPointerException on this class.
	 */
	protected CharSequence buildRequest() {
		return null;
	}


}
