package com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries;

/**
 * Formats in which a key is imported or exported; the id is handed to the native layer.
 */
public enum KeyFormat {
	/** The key's bytes as they are. */
	RAW((byte) 0x01);

	/**
	 * This id is read by the native layer, so changing it breaks that mapping.
	 */
	private byte id;

	private KeyFormat(byte id) {
		this.id = id;
	}

	public byte getId() {
		return id;
	}
}
