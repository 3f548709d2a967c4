package com.talnora.fpl.ita.secu.bw.client.safe.panic;

/**
 * Handed to the native safe, which calls its only method when it panics.
 */
public interface IPanicManager {
  void internalPanic();
}
