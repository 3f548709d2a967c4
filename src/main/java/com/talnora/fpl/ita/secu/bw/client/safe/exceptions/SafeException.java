/*
 * Base exception for safe errors. The constructors differ in logging: the ones that take a
 * BWLogger log the message and the exception to that logger. The message-only constructor logs to
 * the shared "NativeSafe" logger. The constructors with no arguments, with a cause only, or with a
 * message and Throwable log nothing.
 */
package com.talnora.fpl.ita.secu.bw.client.safe.exceptions;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;
import com.talnora.fpl.ita.secu.bw.client.exceptions.BlackWhiteException;

public class SafeException extends BlackWhiteException {

  private final static String NATIVE_SAFE_LOGGER_NAME = "NativeSafe";
  private static final BWLogger NativeSafeLogger = BWLogger.getLogger(NATIVE_SAFE_LOGGER_NAME);

  public SafeException() {
    super();
  }

  public SafeException(Exception e) {
    super(e);
  }

  public SafeException(BWLogger callerLogger, String message) {
    super(message);
    callerLogger.error(message,this);
  }

  public SafeException(String message, Throwable ex) {
    super(message, ex);
  }

  /**
   * Any subclass that passes only a message also ends up logged under NativeSafe.
   */
  public SafeException(String message) {
    super(message);
    NativeSafeLogger.error(message,this);
  }

  public SafeException(BWLogger callerLogger, String message, Exception ex) {
    super(message, ex);
    callerLogger.error(message, this);
  }
}
