/*
 * Socket factory that passes every socket creation to the socket factory of a TLS SSLContext, then
 * limits each resulting SSL socket to the TLSv1.1 and TLSv1.2 protocols. The trust managers given
 * to the constructor decide which peer certificates are accepted. Cipher suite queries go straight
 * to the wrapped factory.
 */
package com.ta.android.diagtool.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

final class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    TlsSocketFactory(TrustManager[] trustManagers)
            throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sc = SSLContext.getInstance("TLS");
        // Null key managers and a null SecureRandom make init fall back to the provider defaults
        // for both.
        sc.init(null, trustManagers, null);
        delegate = sc.getSocketFactory();
    }

    /**
     * Only SSL sockets are changed, and any other socket is returned as is; setEnabledProtocols
     * throws IllegalArgumentException if the platform does not support either name.
     */
    private static Socket enableTls(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(
                    new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    /**
     * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
     * socket also closes the socket beneath it.
     */
    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls(this.delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return enableTls(this.delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(this.delegate.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException {
        return enableTls(this.delegate.createSocket(address, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(this.delegate.createSocket(address, port, localAddress, localPort));
    }
}
