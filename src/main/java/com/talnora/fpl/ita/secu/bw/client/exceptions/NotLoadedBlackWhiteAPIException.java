/*
 * Exception carrying ErrorMessages.NOT_LOADED; its constructor logs that message with the
 * exception attached to the given logger.
 */
package com.talnora.fpl.ita.secu.bw.client.exceptions;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;

public class NotLoadedBlackWhiteAPIException extends BlackWhiteException {
    public NotLoadedBlackWhiteAPIException(BWLogger logger){
      super(ErrorMessages.NOT_LOADED);
        logger.error(ErrorMessages.NOT_LOADED, this);
    }
}
