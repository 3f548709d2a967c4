/*
 * Sends an HTTP POST whose body is the parameters, URL-encoded and joined with "&". getResponse
 * must run before buildRequest: it encodes the parameters into eparams and sets the Host,
 * Content-length and Content-type headers, then hands over to the superclass. With no URL set,
 * getResponse returns null and nothing is sent.
 */
package com.teldatec.ods.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.util.Map;

/**
 *
 *
 * HTTP POST method
 *
 * Example :
 * <pre>
 * SimplePostRequest m = new SimplePostRequest();
 * m.setUrl(new URL("http://service.example/monservice"));
 * m.putParam("a","1");
 * m.putParam("b","2");
 * m.putHeader("User-Agent","Mozilla");
 * System.out.println(m.getResponse().getContent());
 * </pre>
 *
 * @see SimpleGetRequest
 */
public class SimplePostRequest extends DefaultMethod{

	HeadersMap headers ;
	ParamsMap params;
	/**
	 * The encoded body. Only getResponse sets it, and buildRequest appends it after the blank line
	 * that ends the headers.
	 */
	private CharSequence eparams;
	URL url ;

	public static void main(String[] args) {
		try {
			final SimplePostRequest m = new SimplePostRequest();
			m.setUrl(new URL("http://203.0.113.10/"));
			m.putParam("EZ_ACTION","client");
			m.putParam("Nb_pli","1D00000000000");
			m.putHeader("User-Agent", "Mozilla/5.0");
			m.putHeader("Accept", "text/html,text/xml,*/*");
			m.putHeader("Accept-Language", "fr");
			m.putHeader("Accept-Charset", "ISO-8859-1,utf-8,*");
			m.putHeader("Connection", "Close");
			final Response response = m.getResponse();

			System.out.println("http response = " + response.getResponse());
			System.out.println("error code = " + response.getErrorCode());
			System.out.println("content = " + response.getContent());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Constructor
	 */
	public SimplePostRequest() {
		super();
		url = null;
		params = new ParamsMap();
		headers = new HeadersMap();
		whenToClose = CLOSING_STRATEGY.WHEN_FIRST_READ;
	}

	/**
	 * Method buildRequest.
	 * @return CharSequence
	 */
	@Override
	protected CharSequence buildRequest() {
		return "POST "
				+ (url.getFile().length() == 0 ? "/" : url.getFile())
				+ " HTTP/1.1\r\n"
				+ headers.generate()
				+ "\r\n"
				+ eparams;
	}

	protected SocketChannel connect() throws IOException {
		SocketChannel channel;
		// URL.getPort() is -1 when the URL names no port, so the connection falls back to port 80.
		InetSocketAddress a = new InetSocketAddress(url.getHost(), (url.getPort() < 1 ? 80 : url.getPort()));
		channel = SocketChannel.open();
		channel.configureBlocking(false);
		return openChannel(channel,a);
	}

	public Response getResponse() throws IOException{
		if (url == null)
			return null;

		eparams = params.generate(getEncoding());
		// A Host header the caller set is kept. Otherwise a non-default port is appended, so port
		// 8080 gives "host:8080".
		if (!headers.containsKey("Host")) {
			if(url.getPort() > 0 && url.getPort() != 80)
				putHeader("Host", url.getHost()+":"+String.valueOf(url.getPort()));
			else
				putHeader("Host", url.getHost());
		}
		// URLEncoder output is all ASCII, so the character count of eparams equals the byte count
		// of the body.
		putHeader("Content-length",String.valueOf(eparams.length()));
		putHeader("Content-type","application/x-www-form-urlencoded; charset=" + getEncoding());
		return super.getResponse();
	}

	protected String getUrl() {
		return (url == null ? "null" : url.toString());
	}

	public void putHeader(String name, String value) {
		this.headers.put(name,value);
	}

	public void putHeaders(Map<String, String> h){
		headers.putAll(h);
	}

	public void putParam(String name, String value) {
		params.put(name,value);
	}

	public void putParams(Map<String, String> p){
		params.putAll(p);
	}

	public void setUrl(URL url) {
		this.url = url;
	}

}
