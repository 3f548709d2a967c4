/*
 * Converts action requests to and from JSON objects with a "type" of "command" or "navigation", a
 * "name", a "params" object and, for navigation requests, a "navigationType". Serializing flattens
 * the parameter Bundle into "params". Deserializing rebuilds a Bundle from "params", lets the Gson
 * context fill in the concrete request class, and then attaches that Bundle to it. Only strings,
 * integers, booleans, HashMaps and HashMap arrays survive serialization, and scalars come back as
 * strings, so a round trip does not keep value types.
 */
package com.ixrito.composer.coreapi.adapters;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ActionRequestAdapter implements JsonSerializer<ActionRequest>, JsonDeserializer<ActionRequest> {

	/**
	 * Values of any type other than the five checked below are dropped without notice, and a null
	 * Bundle gives an empty JSON object.
	 */
	private JsonElement bundleToHashMap(JsonSerializationContext context, Bundle bundle) {
		JsonObject hashMap = new JsonObject();

		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value instanceof String) {
					hashMap.add(key, new JsonPrimitive((String) value));
				} else if (value instanceof Integer) {
					hashMap.add(key, new JsonPrimitive((Integer) value));
				}  else if (value instanceof Boolean) {
					hashMap.add(key, new JsonPrimitive((Boolean) value));
				} else if (value instanceof HashMap[]) {
					JsonArray parametersArray = new JsonArray();
					for (HashMap hashMapItem : (HashMap[]) value) {
						// Each map becomes one JSON object in the array, kept in array order.
						parametersArray.add(context.serialize(hashMapItem, new TypeToken<HashMap<String, Object>>(){}.getType()));
					}

					hashMap.add(key, parametersArray);
				} else if (value instanceof HashMap) {
					hashMap.add(key, context.serialize(value, new TypeToken<HashMap<String, Object>>(){}.getType()));
				}
			}
		}

		return hashMap;
	}

	/**
	 * Objects and arrays come back as the HashMap and HashMap[] that bundleToHashMap writes them
	 * from; other values are read back with getAsString, so numbers and booleans come back as
	 * strings, and a JSON null as a null string.
	 */
	private Bundle hashMapToBundle(JsonDeserializationContext context, JsonObject hashMap) {
		Bundle bundle = new Bundle();
		if (hashMap != null) {
			Set<Map.Entry<String, JsonElement>> keys = hashMap.entrySet();
			Iterator<Map.Entry<String, JsonElement>> iterator = keys.iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, JsonElement> entry = iterator.next();
				JsonElement value = entry.getValue();
				if (value.isJsonObject()) {
					bundle.putSerializable(entry.getKey(), (HashMap) context.deserialize(value, new TypeToken<HashMap<String, Object>>(){}.getType()));
				} else if (value.isJsonArray()) {
					bundle.putSerializable(entry.getKey(), (HashMap[]) context.deserialize(value, HashMap[].class));
				} else {
					bundle.putString(entry.getKey(), value.isJsonNull() ? null : value.getAsString());
				}
			}
		}

		return bundle;
	}

	@Override
	public ActionRequest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// A null element gives a null request rather than an error.
		if (json == null) {
			return null;
		}

		// The element must be a JSON object with a "type" member; "params" is optional, and when
		// it is absent the request gets an empty Bundle.
		JsonObject actionRequest = json.getAsJsonObject();
		String actionType = actionRequest.get("type").getAsString();
		Bundle bundle = new Bundle();
		// Build the parameters bundle
		JsonElement parameters = actionRequest.get("params");
		if (parameters != null) {
			bundle = hashMapToBundle(context, parameters.getAsJsonObject());
		}

		if ("command".equals(actionType)) {
			// The context fills the other fields, and the parameters are then set from the Bundle
			// built above.
			CommandRequest commandRequest = context.deserialize(json, CommandRequest.class);
			commandRequest.setParameters(bundle);
			return commandRequest;
		} else if ("navigation".equals(actionType)) {
			NavigationRequest navigationRequest = context.deserialize(json, NavigationRequest.class);
			navigationRequest.setParameters(bundle);
			// Navigation requests are returned through asScreen() rather than as deserialized.
			return navigationRequest.asScreen();
		} else {
			// Any type other than the two known names yields null.
			return null;
		}
	}

	@Override
	public JsonElement serialize(ActionRequest src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject action = new JsonObject();

		if (src != null) {
			// Any request that is not a NavigationRequest is written with type "command".
			String actionType = "command";

			if (src instanceof NavigationRequest) {
				NavigationRequest navReq = (NavigationRequest) src;
				action.add("navigationType", context.serialize(navReq.getNavigationType(), NavigationRequest.NavigationType.class));
				actionType = "navigation";
			}

			action.add("type", new JsonPrimitive(actionType));
			action.add("name", new JsonPrimitive(src.getName()));
			// For example, a Bundle holding "id"=7 and "debug"=true becomes
			// "params":{"id":7,"debug":true}; reading it back gives the strings "7" and "true".
			action.add("params", bundleToHashMap(context, src.getParameters()));
		}
		// A null source still produces an empty JSON object, not JsonNull.
		return action;
	}
}
