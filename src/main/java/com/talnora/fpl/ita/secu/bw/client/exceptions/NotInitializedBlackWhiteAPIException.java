/*
 * Exception carrying ErrorMessages.NOT_INITIALIZED; building it also writes that message and the
 * exception itself to the supplied logger.
 */
package com.talnora.fpl.ita.secu.bw.client.exceptions;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;

public class NotInitializedBlackWhiteAPIException extends BlackWhiteException {
    public NotInitializedBlackWhiteAPIException(BWLogger logger){
        super(ErrorMessages.NOT_INITIALIZED);
        logger.error(ErrorMessages.NOT_INITIALIZED, this);
    }
}
