package com.talnora.fpl.ita.secu.bw.client.channel.parameters;

/**
 * Enum used to identify specifics SecureChannelSuiteParameters
 * during their encoding and decoding.
 */
enum SecureChannelSuiteParametersType {
        /** describe the secure channel fast parameters. */
        SECURE_CHANNEL_FAST_PARAMETERS(0);
        
        /**describe the id of the secure channel suite parameters.*/
        int id;
        
        /**
         * Create a SecureChannelSuiteParametersType.
         * @param id the id of the SecureChannelSuiteParametersType.
         */
        private SecureChannelSuiteParametersType(int id) {
                // Id 0 identifies fast parameters during encoding and decoding and must stay
                // stable for both sides.
                this.id = id;
        }
        /**
         * Retrieve the id for of the SecureChannelSuiteParametersType.
         * @return the id.
         */
        public int getId() {
                return id;
        }
}
