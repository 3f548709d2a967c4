package com.teldatec.ods;

/**
 * Thrown when a property is read before OdsConfig has loaded its file.
 */
public class OdsConfigNotInitialized extends Exception {

	/**
	 * A fixed serial version keeps serialized forms compatible across edits.
	 */
	private static final long serialVersionUID = 1L;

	public OdsConfigNotInitialized(String message) {
		super(message);
	}
}
