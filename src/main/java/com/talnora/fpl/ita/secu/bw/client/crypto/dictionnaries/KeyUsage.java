package com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries;

public enum KeyUsage {

	/**
	 * Ids are bits of a usage mask; KEY_ENCRYPTION uses 0x40, not the next free bit.
	 */
	ENCRYPTION((byte) 0x01), SIGNATURE((byte) 0x02), KEY_DERIVATION((byte) 0x04), KEY_ENCRYPTION((byte) 0x40),
	;

	
	private byte id;

	private KeyUsage(byte id) {
		this.id = id;
	}
	
	/**
	 * Returns the usage corresponding to the given bitmask or null if none is found
	 * Note that the first usage found in order :  Encryption, Signature, Derivation, Key encryption
	 * will be returned in case of a bitmask containing several bits.
	 * @param bitmask
	 * @return
	 */
	public static KeyUsage fromMask(long bitmask){
		// Checks run in declaration order, so a mask with several bits returns the first match;
		// 0x41 gives ENCRYPTION.
		if((bitmask & ENCRYPTION.getId()) != 0){
			return ENCRYPTION;
		}
		if((bitmask & SIGNATURE.getId()) != 0){
			return SIGNATURE;
		}
		if((bitmask & KEY_DERIVATION.getId()) != 0){
			return KEY_DERIVATION;
		}
		if((bitmask & KEY_ENCRYPTION.getId()) != 0){
			return KEY_ENCRYPTION;
		}
		return null;
	}
	
	public static long getMask(KeyUsage usage){
		// All ids are positive, so widening to long sets no sign bits.
		return (0l | usage.getId());
	}

	public byte getId() {
		return id;
	}
	
	/**
	 * 
	 * @return the usage name (in uppercase)
	 */
	public String getName(){
		return this.toString();
	}
	
}
