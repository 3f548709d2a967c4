package com.talnora.fpl.ita.secu.bw.client;

import com.talnora.fpl.ita.secu.bw.client.channel.IMasterSecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.ISecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.SecureChannelType;
import com.talnora.fpl.ita.secu.bw.client.channel.checker.SecureChannelArgumentChecker;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.EncodingSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InternalSecureChannelErrorException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidArgumentSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelPoolException;
import com.talnora.fpl.ita.secu.bw.client.channel.parameters.SecureChannelParameters;

/**
 * Class allowing creation of a SecureChannel.
 */
public class SecureChannel {
    /**
     * Return a new {@link IMasterSecureChannel}.
     * @param secureChannelParameters The parameters of the secure channel
     * @return Return a new {@link IMasterSecureChannel}
     * @throws InvalidArgumentSecureChannelException If one of the arguments is invalid
     * @throws EncodingSecureChannelException If an encoding error occurs
     * @throws SecureChannelPoolException If a secure channel pool error occurs
     * @throws InternalSecureChannelErrorException If an internal error occurs
     */
    public static IMasterSecureChannel getNewMasterSecureChannel(SecureChannelParameters secureChannelParameters)
            throws
            InvalidArgumentSecureChannelException,
            EncodingSecureChannelException,
            SecureChannelPoolException,
            InternalSecureChannelErrorException {
        // A null parameter set is rejected before any native channel is built.
        SecureChannelArgumentChecker.notNull("secureChannelParameters", secureChannelParameters);
        // The master channel is created with the MASTER type; getNewSlaveSecureChannel builds the
        // other side with SLAVE.
        return new NatifMasterSecureChannel(secureChannelParameters, SecureChannelType.MASTER);
    }
    /**
     * Return a new {@link ISecureChannel}.
     * @param secureChannelParameters The parameters of the secure channel
     * @return Return a new {@link ISecureChannel}
     * @throws InvalidArgumentSecureChannelException If one of the arguments is invalid
     * @throws EncodingSecureChannelException If an encoding error occurs
     * @throws SecureChannelPoolException If a secure channel pool error occurs
     * @throws InternalSecureChannelErrorException If an internal error occurs
     */
    public static ISecureChannel getNewSlaveSecureChannel(SecureChannelParameters secureChannelParameters)
            throws
            InvalidArgumentSecureChannelException,
            EncodingSecureChannelException,
            SecureChannelPoolException,
            InternalSecureChannelErrorException {
        SecureChannelArgumentChecker.notNull("secureChannelParameters", secureChannelParameters);
        // Same parameter check as the master path, but returns a plain ISecureChannel of type
        // SLAVE.
        return new NatifSecureChannel(secureChannelParameters, SecureChannelType.SLAVE);
    }
}
