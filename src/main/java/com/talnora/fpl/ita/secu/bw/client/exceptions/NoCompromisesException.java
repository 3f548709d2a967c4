/*
 * Exception carrying ErrorMessages.NO_COMPROMISES, logged with itself attached through the
 * caller's logger as soon as it is built.
 */
package com.talnora.fpl.ita.secu.bw.client.exceptions;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;

public class NoCompromisesException extends BlackWhiteException {
    public NoCompromisesException(BWLogger log){
        super(ErrorMessages.NO_COMPROMISES);
        log.error(ErrorMessages.NO_COMPROMISES, this);
    }
}
