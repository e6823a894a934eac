/*
 * Builds one shared Apache HttpClient configuration and connection pool, and hands out clients
 * that share them. initClient must run before newClient, because newClient passes the stored
 * params and manager straight to DefaultHttpClient. Plain http is registered on port 80 and https
 * on 443 through TlsSocketFactory; if creating the TLS factory throws, the error is printed and
 * only http is registered.
 */
package cn.com.evteria.basetool.io;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientFactory {

    private static HttpParams params;
    private static IdleCloseConnManager connManager;

    public static DefaultHttpClient newClient() {
        return new DefaultHttpClient(connManager, params);
    }

    public static void initClient(InputStream trustFile) {
        params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // At most 20 pooled connections in all and 6 per route; a request waits up to 60 s for a
        // free one.
        ConnManagerParams.setMaxTotalConnections(params, 20);
        ConnManagerParams.setTimeout(params, 60000L);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(6);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        // Connecting and each socket read both give up after 30 s.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpClientParams.setRedirecting(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty key store of the platform default type.
            keyStore.load(null, null);
            
            SSLSocketFactory sf = new TlsSocketFactory(keyStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            schemeRegistry.register(new Scheme("https", sf, 443));
        } catch (Exception e) {
            e.printStackTrace();
        } 

        connManager = new IdleCloseConnManager(params, schemeRegistry);
    }
}
