package com.talnora.fpl.ita.secu.bw.client.channel.parameters;

import com.talnora.fpl.ita.secu.bw.client.NatifSecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.SecureChannelSuite;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.EncodingSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidArgumentSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotSupportedSecureChannelSuiteException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelErrorException;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder of the SecureChannelParameters. This will check the arguments of the
 * method of it and build the SecureChannelParameters. You can't build a
 * SecureChannelParameters directly. <br />
 *
 */
public class SecureChannelParametersBuilder {
        /**
         * the specific context to set in the message for additional security.
         */
        private byte[]	context;
        /**
         * the map of secure channel suite parameters associated to each
         * SecureChannelSuite.
         */
        private Map<SecureChannelSuite, ISecureChannelSuiteParameters> secureChannelSuiteParametersMap;
        /**
         * Create a SecureChannelParametersBuilder.
         */
        public SecureChannelParametersBuilder() {
                // Context defaults to an empty array, so build() succeeds without setContext being
                // called.
                this.secureChannelSuiteParametersMap = new HashMap<SecureChannelSuite, ISecureChannelSuiteParameters>();
                this.context = new byte[0];
        }

        /**
         * Add a new secure channel suite to the set, from the suite and its
         * parameters.
         * 
         * @param secureChannelSuite
         *            the secure channel suite.
         * @param parameters
         *            the parameters.
         * @return this.
         */
        public SecureChannelParametersBuilder addSecureChannelSuite(
                        final SecureChannelSuite secureChannelSuite,
                        final ISecureChannelSuiteParameters parameters) {
                // Adding the same suite twice keeps only the last parameters. Null suites or
                // parameters are not rejected here.
                this.secureChannelSuiteParametersMap.put(secureChannelSuite, parameters);
                return this;
        }

        /**
         * Return the SecureChannelParameters build with the
         * information previously given.
         * 
         * @return SecureChannelParameters build with the
         *         information previously given.
         * @throws InvalidArgumentSecureChannelException
         * 	           some parameters is not correct or is missing.
         * @throws EncodingSecureChannelException the encoding of the handshake message has failed.
         * @throws SecureChannelErrorException the check of the parameters has failed.
         * @throws NotSupportedSecureChannelSuiteException a secure channel suite is not supported.
         */
        public SecureChannelParameters build() throws InvalidArgumentSecureChannelException, EncodingSecureChannelException, SecureChannelErrorException, NotSupportedSecureChannelSuiteException { 
            
            // At least one suite is required before the native check runs.
            if (secureChannelSuiteParametersMap.size() == 0) {
                throw new InvalidArgumentSecureChannelException("no secure channel suite ");
        }
            
        // Only reachable after setContext(null), since the constructor sets an empty array.
        if (context == null) {
                throw new InvalidArgumentSecureChannelException("no context");
        }
        
        // The parameters object is built first so that the native check receives exactly what will
        // be returned.
        SecureChannelParameters parameters = new SecureChannelParameters(secureChannelSuiteParametersMap, context);
        // Any rejection by the native layer propagates as an exception, and no parameters are
        // returned.
        NatifSecureChannel.checkSCParameters(parameters, parameters.getContext());
         
        return parameters;
        }

        /**
         * Set the specific context of the of the secure channel.
         * 
         * @param context
         *            the context to set.
         * @return this to continue settings.
         */
        public SecureChannelParametersBuilder setContext(final byte[] context) {
                this.context = context;
                return this;
        }
}
