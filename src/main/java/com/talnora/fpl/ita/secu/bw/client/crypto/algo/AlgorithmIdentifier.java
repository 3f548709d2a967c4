package com.talnora.fpl.ita.secu.bw.client.crypto.algo;

/**
 * Each constant carries a one-byte id, and getAlgoFromID matches on it, so ids must stay unique
 * and must not change once stored or exchanged.
 */
public enum AlgorithmIdentifier {

	ALGO_NULL((byte) 0x00), 
	AES_256((byte) 0x03),
	AES_CBC_NOPADDING_256((byte) 0x06),
	AES_CBC_PKCS5PADDING_256((byte) 0x07),
	ARQC_AES_CMAC((byte) 0x08), 
	ARQC_43_128((byte) 0x0d), 
	ARQC_43((byte) 0x0e), 
	ARQC_14_128((byte) 0x0f),
	ARQC_14((byte) 0x10), 
	SHA_256((byte) 0x11), 
	@Deprecated ()
	SHA_1((byte) 0x12),
	RSA_2048((byte) 0x14),
	AES_CBC_PKCS7PADDING_256((byte) 0x15),
	RSA_4096((byte) 0x16),
	HMAC_SHA_256((byte) 0x18),
	KDF2_SHA_256((byte) 0x19),
	RSA_OAEP_SHA_256_2048((byte)0x1B),
	RSA_OAEP_SHA_256_4096((byte)0x1C),
	RSA_SHA256_2048((byte)0x1D),
	KEYSTORE_ECDSA_P256((byte)0x20),
	KEYSTORE_ECDSA_P521((byte)0x21),
	KEYSTORE_ECDSA_P384((byte)0x22),
	@Deprecated
	KEYSTORE_RSA_1024((byte)0x23),
	KEYSTORE_RSA_2048((byte)0x24),
	KEYSTORE_RSA_3072((byte)0x25),
	KEYSTORE_RSA_4096((byte)0x26)
	;

	
	private byte id;

	private AlgorithmIdentifier(byte id) {
		this.id = id;
	}
	
	/**
	 * Retrieves the Algorithm that corresponds to the given id
	 * 
	 * @param algoId The ID of the algorithm to retrieve.
	 * 
	 * @return The AlgorithmIdentifier corresponding to the given id; null if not found
	 *
	 */
	public static AlgorithmIdentifier getAlgoFromID(byte algoId){
		// Linear scan over every constant, so an unknown id returns null rather than throwing.
		for(AlgorithmIdentifier a:AlgorithmIdentifier.values()){
			if(a.getId() == algoId)
				return a;
		}
		return null;
	}
	
	/**
	 * Returns the name of the given algorithm as an integer string.
	 * Example : AES256 is represented by the number 3 so "3" is returned.
	 * 
	 * @return The full name of the given algorithm as a string.
	 */
	public String getFullName(){
		// Gives the decimal form of the signed byte, so ids above 0x7F would come out negative.
		return this.getId() + "";
	}

	/**
	 * Retreives the id of the algorithm
	 * @return the id of the algorithm
	 */
	public byte getId() {
		return id;
	}
	

}
