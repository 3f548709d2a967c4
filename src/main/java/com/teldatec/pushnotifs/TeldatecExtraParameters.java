/*
 * Holds string key-value parameters in a map and stores them in private SharedPreferences as a
 * single JSON string under the key "parameters". saveParameters stores the toString output, and
 * loadLastSavedParameters parses it back, adding each key through addParameter. A map passed to
 * the constructor is kept as is rather than copied, so addParameter, removeParameter and the map
 * returned by toMap all act on that same object.
 */
package com.teldatec.pushnotifs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeldatecExtraParameters 
{
	Map parameters;
	
	public TeldatecExtraParameters(Map p)
	{
		// A null map is replaced with an empty HashMap, so later put, remove and JSON calls never
		// see null.
		if(p==null)
			parameters = new HashMap();
		else
			parameters = p;
	}
	
	public TeldatecExtraParameters()
	{
		parameters = new HashMap();
	}
	
	static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences("teldatec_pushnotifs_extraparameters_save", Context.MODE_PRIVATE);
	}
	
	public static TeldatecExtraParameters loadLastSavedParameters(Context context)
	{
		SharedPreferences prefs = getPreferences(context);
		// When nothing has been saved, the empty default makes the JSONObject constructor throw
		// JSONException, which is logged, and an empty instance is returned.
		String json = prefs.getString("parameters", "");

		TeldatecExtraParameters p = new TeldatecExtraParameters(new HashMap());
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			
			Iterator<?> keys = jsonObject.keys();

			while( keys.hasNext() )
			{
			    String key = (String)keys.next();
			    // optString turns non-string JSON values into their string form, so every loaded
			    // value is a String.
			    p.addParameter(key, jsonObject.optString(key));
			}
		}
		catch(JSONException e)
		{
			PushLog.verbose(e.getMessage());
		}
		
		return p;
	}
	
	public static void saveParameters(TeldatecExtraParameters p, Context context)
	{
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("parameters", p.toString());
		// commit writes synchronously, so the value is stored before this method returns.
		edit.commit();
	}
	
	public void addParameter(String key, String value)
	{
		parameters.put(key, value);
	}
	
	public void removeParameter(String key)
	{
		parameters.remove(key);
	}
	
	public Map toMap()
	{
		return parameters;
	}
	
	@Override
	public String toString()
	{
		JSONObject jsonObject = new JSONObject(parameters);
		return jsonObject.toString();
	}
}
