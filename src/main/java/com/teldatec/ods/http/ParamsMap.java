package com.teldatec.ods.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Request parameters keyed by name; insertion order is not kept, so the generated query order
 * follows HashMap iteration.
 */
public class ParamsMap extends HashMap<String, String>  {

	private static final long serialVersionUID = 1L;
	/**
	 * Not checked anywhere in this class; generated strings may be longer.
	 */
	public static final int GET_LIMIT = 2000;
	static final String PARAM_ENCODING = "UTF-8";
	
	/**
     * Public constructor.
     */
	public ParamsMap() {
		super();
	}
	
	/**
     * Public constructor.
     * @param size
     */	
	public ParamsMap(int size) {
		super(size);
	}

	/**
     * Public constructor.
     * @param m
     */
	public ParamsMap(Map<String,String> m) {
		super(m);
	}
	
	/**
	 * Generate a valid string to use params in the url
	 * @return a String
	 */
	public CharSequence generate(){
		return generate(null,PARAM_ENCODING);
	}
	
	/**
	 * Generate a valid string to use params in the url
	 * @param encoding
	 * @return a String
	 */
	public CharSequence generate(String encoding){
		return generate(null,encoding);
	}	
	
	/**
	 * Generate a valid string to use params in the url with
     * UTF-8 encoding
	 * @return a String
	 */
	public CharSequence generateForGet(){
		return generate("?",PARAM_ENCODING);
	}
	
	/**
	 * Generate a valid string to use params in the url
	 * @param encoding
	 * @return a String
	 */
	public CharSequence generateForGet(String encoding){
		return generate("?",encoding);
	}
	
	/**
	 * Generate a valid string to use params in the url
	 * @param firstCh the first char
	 * @param encoding
	 * @return a String
	 */
	private CharSequence generate(CharSequence firstCh, String encoding ){
		
		// An empty map gives an empty string, without the leading "?" even for the GET form.
		if(isEmpty())
			return "";
		
		StringBuffer sb = new StringBuffer(4096);
		if(firstCh!=null)
		    sb.append(firstCh);
		
		Iterator<Entry<String, String>> iter = entrySet().iterator();
		boolean first = true;
		try{		
			while (iter.hasNext()) {
	            Entry<String, String> entry = iter.next();
	            // Entries with a null value are skipped entirely, not written as empty.
	            if (entry.getValue() != null) {
	            	if(first)
	            		first = false;
	            	else
	            		sb.append("&");
	            	// Keys and values are both URL-encoded.
	            	sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), encoding)).append("=").append(URLEncoder.encode(entry.getValue().toString(), encoding));
	            }
	        }
		} catch (UnsupportedEncodingException e1){}
		
		return sb;
	}
	
	/**
	 * Put all the params from the map passed in parameter
	 * @param p
	 */
	public void putParamsMap(Map<?, ?> p) {
		if(p==null) return;
		Iterator<?> it = p.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			Object obj = entry.getValue();

			Class<?> c = (obj==null? null:obj.getClass());
			
			// Array values are taken as String arrays, as in servlet parameter maps: only the
			// first value is kept and an empty array becomes "". A non-String array throws
			// ClassCastException.
			if(c!=null && c.isArray()){
				String[] values = (String[])obj;
				if(values.length>0) put(entry.getKey().toString(), values[0]);
				else put(entry.getKey().toString(),"");
			}
			else
				put(entry.getKey().toString(), String.valueOf(obj));
		}
	}
}
