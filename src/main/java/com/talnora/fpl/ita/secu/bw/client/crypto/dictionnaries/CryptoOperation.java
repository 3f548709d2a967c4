package com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Define the various crypto operations available, as well as the accepted key usage and key type
 * 
 *
 */
public enum CryptoOperation {

	/**
	 * Ids are single bits of a long, so operations can be combined into a mask; values must stay
	 * distinct powers of two.
	 */
	GET_RANDOM(1l, null, null),
	ENCRYPT(1l << 1, Arrays.asList(KeyUsage.ENCRYPTION), Arrays.asList(KeyType.SECRET,KeyType.PUBLIC)),
	DECRYPT(1l << 2, Arrays.asList(KeyUsage.ENCRYPTION), Arrays.asList(KeyType.SECRET,KeyType.PRIVATE)),
	SIGN(1l << 3, Arrays.asList(KeyUsage.SIGNATURE), Arrays.asList(KeyType.SECRET, KeyType.PRIVATE)),
	VERIFY(1l << 4,Arrays.asList(KeyUsage.SIGNATURE), Arrays.asList(KeyType.SECRET,KeyType.PUBLIC)),
	DIGEST(1l << 5,null, null),
	/**
	 * An empty list means no usage is accepted, while null means the operation does not check
	 * usage at all.
	 */
	GENERATE_KEY(1l << 7,new ArrayList<KeyUsage>(), Arrays.asList(KeyType.SECRET)),
	GENERATE_KEYPAIR(1l << 8, new ArrayList<KeyUsage>(), Arrays.asList(KeyType.PRIVATE, KeyType.PUBLIC)),
	DERIVE_KEY(1l << 9,Arrays.asList(KeyUsage.KEY_DERIVATION), Arrays.asList(KeyType.SECRET)),
	SET_KEY(1l << 11, null, Arrays.asList(KeyType.SECRET,KeyType.PUBLIC, KeyType.PRIVATE)),
	
	//Export or import, whatever the encryption type, the key used should an encryption key
	EXPORT(1l << 14, Arrays.asList(KeyUsage.KEY_ENCRYPTION),Arrays.asList(KeyType.SECRET,KeyType.PUBLIC)),
	IMPORT(1l << 15, Arrays.asList(KeyUsage.KEY_ENCRYPTION),Arrays.asList(KeyType.SECRET,KeyType.PRIVATE)),
	;

	private List<KeyUsage> acceptedkeyUsages;
	private List<KeyType> acceptedkeyTypes;
	private long id;

	private CryptoOperation(long id,List<KeyUsage> acceptedkeyUsages,List<KeyType> acceptedkeyTypes) {
		this.acceptedkeyUsages = acceptedkeyUsages;
		this.acceptedkeyTypes = acceptedkeyTypes;
		this.id = id;
	}
	
	/**
	 * Null is returned for GET_RANDOM, DIGEST and, for usages, SET_KEY, because their lists are
	 * null.
	 */
	public List<KeyType> getAcceptedkeyTypes() {
		return acceptedkeyTypes == null ? null : Collections.unmodifiableList(acceptedkeyTypes);
	}

	public List<KeyUsage> getAcceptedkeyUsages() {
		return acceptedkeyUsages == null ? null : Collections.unmodifiableList(acceptedkeyUsages);
	}

	public long getId() {
		return id;
	}
	
	/**
	 * 
	 * @return the operation name (in uppercase)
	 */
	public String getName(){
		return this.toString();
	}
 
}
