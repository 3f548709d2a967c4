package com.talnora.fpl.ita.secu.bw.client.channel.ke;

/**
 * The key exchanges a secure channel suite can use.
 */
public enum KeyExchangeSuite {
	/** both sides hold the same pinned key. */
	FAST
}
