package com.talnora.fpl.ita.secu.bw.client.channel;

import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InternalSecureChannelErrorException;

/**
 * Define the different type of secure channel role which are supported by the
 * client.
 */
public enum SecureChannelType {
	/** the secure channel is the slave. */
	SLAVE(0),
	/** the secure channel role is master. */
	MASTER(1);
	
	/**describe the id of the Secure channel type. */
	int id;
	
	/**
	 * Create a Secure Channel type.
	 * @param id the id.
	 */
	private SecureChannelType(int id) {
		this.id = id;
	}

	/**
	 * Retrieve the secure channel type corresponding to the id given.
	 * @param id the searched id.
	 * @return the Secure Channel type.
	 * @throws InternalSecureChannelErrorException if the type is not known.
	 */
	public static SecureChannelType fromId(int id) throws InternalSecureChannelErrorException {
		SecureChannelType secureChannelType = null;
		
		// Ids are fixed at 0 for SLAVE and 1 for MASTER and must match the constants above. Any
		// other value throws instead of returning null.
		switch (id) {
			case 0:
				secureChannelType = SLAVE;
				break;
			case 1:
				secureChannelType = MASTER;
				break;
			default:
				throw new InternalSecureChannelErrorException(String.format("the secure channel type %d is not supported ", id));
		}
		return secureChannelType;
	}

	/**
	 * Retrieve the id of the secure channel type.
	 * @return the id.
	 */
	public int getId() {
		return id;
	}
}
