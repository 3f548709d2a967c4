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
 * HTTP GET method
 * 
 * Examples:
 * 
 * simple call with no parameters and no headers HTTP get request to get GOOGLE robots.txt file
 * <pre>
 * ODSHttpRequest req = new ODSHttpRequest();
 * req.setUrl(new URL("http://www.google.com/robots.txt"));
 * System.out.println(req.getResponse().getContent());
 * </pre>
 * <br>
 * simple call with parameters and with headers
 * <pre>
 * ODSHttpRequest req = new ODSHttpRequest();
 * req.setUrl(new URL("http://service.example/monservice"));
 * req.putParam("a","1");
 * req.putParam("b","2");
 * req.putHeader("User-Agent","Mozilla");
 * System.out.println(req.getResponse().getContent());
 * </pre>
 * @see SimplePostRequest
 */
public class ODSHttpRequest extends DefaultMethod {
	
	/**
	 * Joins the remaining bytes of each buffer into one array; a null or empty list, or parts with
	 * nothing remaining, give an empty array. Each part must be backed by an accessible array,
	 * since array() is read directly.
	 */
	public static byte[] concatBuffer(List<ByteBuffer> parts) {
		if (parts == null || parts.size() < 1)
			return new byte[0];
		int size=0;

		for (ByteBuffer part : parts) {
			size += part.remaining();
		}	

		if (size == 0)
			return new byte[0];
		int i=0;
		byte[] encoded = new byte[size];
		for (ByteBuffer part : parts) {
			// Copies from arrayOffset() plus position() so a sliced or partly read buffer
			// contributes only its remaining bytes; positions of the parts are left unchanged.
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
	public ODSHttpRequest(){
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
		// Only the URL path is used, so a query already present in the URL is dropped and replaced
		// by the generated parameters. For path "/a" with a=1 this gives "GET /a?a=1 HTTP/1.1".
		sb = method + " " + (url.getPath().length() == 0 ? "/" : url.getPath()) +params.generateForGet() + " HTTP/1.1\r\n"
		+ headers.generate() + "\r\n";
		
		try {			
			bb.add(encoder.encode(CharBuffer.wrap(sb)));
		} catch (CharacterCodingException e) {
			// An unencodable character in the request line or headers makes this method return
			// null rather than throw.
			return null;
		}

		// The body is appended raw after the blank line, followed by an extra CRLF; an empty array
		// adds nothing.
		if (content != null && content.length > 0) {
			bb.add(ByteBuffer.wrap(content));
			bb.add(ByteBuffer.wrap("\r\n".getBytes()));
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
		// The channel is non-blocking; openChannel has to handle the pending connect.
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
		// A request without a URL yields null instead of a response.
		if (url == null)
			return null;
		// Set on every call so the length always matches the current content, 0 when none is set.
		putHeader("Content-length", String.valueOf(content == null ? 0 : content.length));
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
