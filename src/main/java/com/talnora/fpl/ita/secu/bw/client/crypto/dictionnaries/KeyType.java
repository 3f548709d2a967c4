package com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries;

/**
 * Lista of KeyType known by the system
 *
 *
 */
public enum KeyType {
	/**
	 * Ids are distinct bits, so types can be combined in a byte mask.
	 */
	SECRET((byte)0x01), PUBLIC( (byte) 0x02), PRIVATE((byte) 0x04);
	
	private byte id;
	
	private KeyType(byte id){
		this.id = id;
	}
	public byte getId(){
		return id;
	}
	
	
	/**
	 * 
	 * @param id
	 * @return the KeyType corresponding the the given id; null if not found
	 */
	public static KeyType getTypeFromID(byte id){
		// Matches only a single exact id, so a combined mask such as 0x03 gives null.
		for(KeyType t : KeyType.values()){
			if(t.getId() == id){
				return t;
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @return the type name (in uppercase)
	 */
	public String getName(){
		return this.toString();
	}


}
