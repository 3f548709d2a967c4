package com.talnora.fpl.ita.secu.bw.client.channel.parameters;

/**
 * Documentation of encoder for secure channel suite parameters.
 */
public class SecureChannelSuiteParametersEncoders {

        /**
         * Header of encoding. */
        enum SecureChannelSuiteParametersEncodersHeader {
                /**Header of the encoding of a secure channel parameter type. */
                TYPE(0);
                /**describe the id of the secure channel suite parameters.*/
                int id;
                /**
                 * Create a SecureChannelSuiteParametersEncodersHeader.
                 * @param id the id of the Header.
                 */
                private SecureChannelSuiteParametersEncodersHeader(int id) {
                        // TYPE uses id 0 as the header tag written before a parameter type in the
                        // encoding.
                        this.id = id;
                }
                /**
                 * Retrieve the id of the SecureChannelSuiteParametersEncodersHeader.
                 * @return the id.
                 */
                public int getId() {
                        return id;
                }
        }      
}
