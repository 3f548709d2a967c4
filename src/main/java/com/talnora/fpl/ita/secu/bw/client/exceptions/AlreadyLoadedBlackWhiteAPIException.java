/*
 * Exception carrying ErrorMessages.ALREADY_LOADED whose constructor also logs that message, with
 * the exception itself attached, through the given logger.
 */
package com.talnora.fpl.ita.secu.bw.client.exceptions;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;

public class AlreadyLoadedBlackWhiteAPIException extends BlackWhiteException {
    public AlreadyLoadedBlackWhiteAPIException(BWLogger log){
        super(ErrorMessages.ALREADY_LOADED);
        log.error(ErrorMessages.ALREADY_LOADED, this);
    }
}
