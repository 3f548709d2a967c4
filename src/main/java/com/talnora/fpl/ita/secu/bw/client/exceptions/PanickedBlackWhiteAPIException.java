/*
 * Exception carrying ErrorMessages.PANICKED, which is logged together with the exception through
 * the supplied logger on construction.
 */
package com.talnora.fpl.ita.secu.bw.client.exceptions;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;

public class PanickedBlackWhiteAPIException extends BlackWhiteException {
  public PanickedBlackWhiteAPIException(BWLogger logger){
    super(ErrorMessages.PANICKED);
    logger.error(ErrorMessages.PANICKED, this);
  }
}
