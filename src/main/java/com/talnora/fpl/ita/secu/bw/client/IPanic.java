package com.talnora.fpl.ita.secu.bw.client;

/**
 * Registered through TRCAPI.registerPanic; the native layer calls it back when it panics.
 */
public interface IPanic {
	/**
	 * Takes no argument: the cause of the panic is not passed on.
	 */
	void onPanic();
}
