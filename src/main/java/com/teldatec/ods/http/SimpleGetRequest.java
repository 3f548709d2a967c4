package com.teldatec.ods.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.util.Map;

/**
 * 
 * 
 * HTTP GET method
 * 
 * Example: 
 * <pre>
 * SimpleGetRequest req = new SimpleGetRequest();
 * req.setUrl(new URL("http://service.example/monservice"));
 * req.putParam("a","1"); 
 * req.putParam("b","2");
 * req.putHeader("User-Agent","Lynx");
 * System.out.println(req.getResponse().getContent());
 * </pre>
 * 
 */
public class SimpleGetRequest extends DefaultMethod {
	
	/**
	 * These fields hide any of the same names in DefaultMethod; this class builds its request only
	 * from them.
	 */
	HeadersMap headers = new HeadersMap();
	ParamsMap params = new ParamsMap();
	URL url = null;
	
	public static void log(String a) {
		System.out.println(a);
	} 
	

	/**
	 * @param args - Standard Main Args
	 */
	public static void main(String[] args) throws Exception {
		final SimpleGetRequest m = new SimpleGetRequest();
		m.setBinaryMode(true);
		// 1000 ms × 60 × 60 × 24 = 86,400,000 ms, one day.
		m.setTimeout(1000L * 60 * 60 * 24); // One day
		m.setComputeHttp400ErrorContents(true);
		m.putParam("Password","PASSWORD_PLACEHOLDER");
		m.putParam("SenderAppId","APP_ID_PLACEHOLDER");
		m.putParam("SOA","61064");
		m.putParam("DA","orange");
		m.putParam("UserName","demo_user");
		m.putParam("Content","ok");
		m.putParam("MsgId","14358576");
		m.putParam("Flags","3");
		m.setUrl(new URL("http://sms-gateway.example/tools/sms_receive/fr/receive.php"));	
		log(m.getResponse().getContent());
	}

	/**
	 * Constructor.
	 */
	public SimpleGetRequest() {
		super();
	}

	/**
	 * Builds the GET request line followed by the headers.
	 * 
	 * @return the request as a character sequence
	 */
	protected CharSequence buildRequest() {
		// Only the URL path is used; a query in the URL is replaced by the parameters, encoded
		// with the request encoding.
		return "GET " + (url.getPath().length() == 0 ? "/" : url.getPath())
				+ params.generateForGet(getEncoding()) + " HTTP/1.1\r\n"
				+ headers.generate()
				+ "\r\n";
	}
	
	/**
	 * Connection Method.
	 * @return SocketChannel
	 * @throws IOException
	 */
	protected SocketChannel connect() throws IOException {
		SocketChannel channel;
		InetSocketAddress a = new InetSocketAddress(url.getHost(),
				(url.getPort() < 1 ? 80 : url.getPort()));
		channel = SocketChannel.open();
		channel.configureBlocking(false);
		return openChannel(channel, a);
	}
	
	/**
	 * get a response to the request 
	 * @see Response
	 */
	public Response getResponse() throws IOException{
		// Without a URL nothing is sent and null is returned.
		if (url == null)
			return null;
		// Set on every call from the URL host only, without the port, and overwrites any Host
		// header put before.
		putHeader("Host", url.getHost());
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
	 * Method setUrl.
	 * 
	 * @param url - The URL()
	 */
	public void setUrl(URL url) {
		this.url = url;
	}
	
}
