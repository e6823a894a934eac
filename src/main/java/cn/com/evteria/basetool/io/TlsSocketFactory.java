/*
 * SSL socket factory for the https scheme whose sockets come from its own TLS SSLContext rather
 * than from the factory the parent class builds from the trust store. Both the unconnected and the
 * layered createSocket use that context, the layered one wrapping an existing socket for the given
 * host and port.
 */
package cn.com.evteria.basetool.io;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run after super(truststore) returns, so the context exists before the
     * constructor body initializes it; a failure here surfaces as the declared
     * NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Default trust managers, so server certificates are verified
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(
            Socket socket,
            String host,
            int port,
            boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(
                socket,
                host,
                port,
                autoClose);
    }
}
