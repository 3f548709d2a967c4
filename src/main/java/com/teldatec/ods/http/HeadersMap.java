package com.teldatec.ods.http;

import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP headers keyed by name, written out as "Name: value" lines.
 */
public class HeadersMap extends TreeMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Copies every entry, keys and values turned into strings.
	 */
	public void putHeadersMap(Map<?, ?> h) {
		for (Map.Entry<?, ?> entry : h.entrySet()) {
			// Null keys or values become the text "null", and a repeated name replaces the earlier
			// value.
			put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
	}

	/**
	 * @return the header lines, each ended by CRLF
	 */
	public String generate() {
		StringBuilder sb = new StringBuilder();
		// TreeMap order: lines come sorted by name, case-sensitive, not in insertion order.
		for (Map.Entry<String, String> entry : entrySet()) {
			sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
		}
		return sb.toString();
	}
}
