/*
 * SSL socket factory that delegates to a TLS SSLContext built on the system's default trust
 * manager. Every createSocket overload passes the delegate's socket through enableTLS, which sets
 * the enabled protocols to exactly the two in PROTOCOLS, so TLS 1.0 and older are switched off on
 * these sockets. Cipher suites pass through unchanged. The platform must know both protocol names,
 * as setEnabledProtocols rejects unsupported ones with an IllegalArgumentException.
 */
package pl.norletro.mobile.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory that turns on TLS 1.1 and 1.2, which older Android versions support but leave
 * disabled.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private static final String[] PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private SSLSocketFactory factory;

    public TLSSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers give no client certificate; a null SecureRandom leaves the
            // platform default in use.
            context.init(null, new TrustManager[]{getTrustManager()}, null);
            factory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Setup errors become unchecked, so the constructor declares no exception and a
            // failure surfaces at construction.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The system's default trust manager, the one the factory checks certificates with.
     */
    public static X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default CA certificates.
            tmf.init((KeyStore) null);
            // The cast needs the first manager to be an X509TrustManager; otherwise it throws
            // ClassCastException, which is not caught here.
            return (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket s; autoClose decides whether closing the TLS
        // socket also closes s.
        return enableTLS(factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(factory.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLS(Socket socket) {
        // Sockets that are not SSLSockets come back unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }
        return socket;
    }
}
