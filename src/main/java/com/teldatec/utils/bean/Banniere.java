/*
 * Holds one banner entry read from a JSON object: image bytes decoded from Base64, a page number,
 * a type code and a URL, each replaceable later through its setter.
 */
package com.teldatec.utils.bean;

import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.teldatec.cdn.activity.utils.FileManager;

import org.json.simple.JSONObject;

import java.io.Serializable;

public class Banniere implements Serializable{

	private static final long serialVersionUID = -3157732247839832581L;
	
	private byte[] img;
	private int page;
	private int type;
	private String url;
	
	public Banniere(JSONObject map) {
		init(map);
	}
	
	public byte[] getImage() {
		return img;
	}
	
	public Drawable getImageDrawable() {
		return FileManager.byteToDrawable(img);
	}
	
	public int getPage() {
		return page;
	}
	
	public int getType() {
		return type;
	}
	
	public String getURL() {
		return url;
	}
	
	public void init(JSONObject map){
		try {
			// A missing key or a value of another type gives -1 for type and page, null for img
			// and the empty string for url. If Base64 decoding throws, the catch only prints it,
			// so type and page are updated while img and url keep their earlier values.
			this.type = (map.containsKey("type") && map.get("type") instanceof Integer ? (Integer)map.get("type") : -1);
			this.page = (map.containsKey("page") && map.get("page") instanceof Integer ? (Integer)map.get("page") : -1);
			this.img = (map.containsKey("img") && map.get("img") instanceof String ? Base64.decode((String)map.get("img"), Base64.DEFAULT) : null);
			this.url = (map.containsKey("url") && map.get("url") instanceof String ? (String)map.get("url") : "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setImage(byte[] img) {
		this.img = img;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setURL(String url) {
		this.url = url;
	}
	
}
