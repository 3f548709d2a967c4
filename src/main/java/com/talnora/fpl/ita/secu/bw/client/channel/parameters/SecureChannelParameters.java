package com.talnora.fpl.ita.secu.bw.client.channel.parameters;

import com.talnora.fpl.ita.secu.bw.client.channel.SecureChannelSuite;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.EncodingSecureChannelException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains the parameters of a secure channel opening. like the suite
 * parameters.
 * <div class="note">
 * <div class="header">Note</div>
 * <div class="content">
 * the context value can be used to add complementary secret data during the
 * secure channel create phase.
 * </div>
 */
public class SecureChannelParameters {
        
        /** the secure channel context. */
        private byte[]	context;
        /** the  map of ISecureChannelSuiteParameters associated to the supported
        * secure channel suites. */
        private Map<SecureChannelSuite, ISecureChannelSuiteParameters> secureChannelSuiteParametersMap;
        
       
        /**
         * Build the object SecureChannelParameters.
         *
         * @param context
         *            the specific context.
         * @param secureChannelSuiteParametersMap
         *            hashMap of the secure channel suite parameters
         */
        SecureChannelParameters(final Map<SecureChannelSuite, ISecureChannelSuiteParameters> secureChannelSuiteParametersMap,final byte[] context) {
            // The builder's map is copied. Suites added to the builder after
            // build() do not appear in this object.
            this.secureChannelSuiteParametersMap = new HashMap<SecureChannelSuite, ISecureChannelSuiteParameters>(secureChannelSuiteParametersMap);    
            this.context = context;
        }

        /**
         * Retrieve the secure channel handshake context.
         *
         * @return the secure channel handshake context.
         */
        public byte[] getContext() {
                return context;
        }

        /**
         * Retrieve the ISecureChannelSuiteParameters associated to the
         * SecureChannelSuite related.
         *
         * @param suite
         *            the suite used to retrieve the ISecureChannelSuiteParameters.
         * @return the ISecureChannelSuiteParameters.
         */
        public ISecureChannelSuiteParameters getParameters(final SecureChannelSuite suite) {
                // Returns null when the suite was never added or was added with null parameters.
                return secureChannelSuiteParametersMap.get(suite);
        }

        /**
         * Extract the suites and their related handshake parameters
         * @return a map mapping each suite to its corresponding serialized parameters
         * @throws EncodingSecureChannelException
         *             the encoding of the parameters has failed.
         **/
        public Map<Integer, byte[]> getSCSuiteParametersForJni() throws EncodingSecureChannelException {
                Map<Integer, byte[]> scParametersNative = new HashMap<Integer, byte[]>();
        
                // The map is keyed by the suite's numeric id, e.g. suite BW__FAST... becomes key 1
                // with the key handle encoded in four bytes or so by intToBytes.
                for (Map.Entry<SecureChannelSuite, ISecureChannelSuiteParameters> entry : secureChannelSuiteParametersMap.entrySet()) {
                        byte[] parameters = null;
                        Integer id = null;
                        
                        // A null suite becomes a null key, which HashMap accepts as a single
                        // entry.
                        id = entry.getKey() == null ? null : entry.getKey().getId();
                        
                        // Null parameters are passed through as a null value rather than encoded.
                        if (entry.getValue() != null) {
                                parameters = entry.getValue().toBytes();
                        }
                        
                        scParametersNative.put(id, parameters);
                }
                
                return scParametersNative;
        }

        /**
         * Extract all secure channel suites
         * @return The secure channel suites
         */
        public List<SecureChannelSuite> getSecureChannelSuites() {
            
            // Returns a fresh list in HashMap iteration order, so suite order is not the order of
            // insertion.
            return new ArrayList<SecureChannelSuite>(secureChannelSuiteParametersMap.keySet());
            
    }

        /**
         * Retrieve the secure channel suites and their corresponding parameters.
         *
         * @return getSecureChannelSuitesParameters the unmodifiable map.
         */
        public Map<SecureChannelSuite, ISecureChannelSuiteParameters> getSecureChannelSuitesParameters() {
                // The view is read-only but still reflects later changes to the underlying map.
                return Collections.unmodifiableMap(secureChannelSuiteParametersMap);
        }
}
