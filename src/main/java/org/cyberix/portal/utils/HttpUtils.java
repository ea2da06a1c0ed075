/*
 * Builds the parts of an Apache HttpClient: a pooled connection manager, an optional
 * client-certificate SSL context read from a PKCS12 container, and a client with one shared
 * timeout and no retries. A context from getSSLContext can be passed to
 * getHttpClientConnectionManager, and that manager can be passed to getHttpClient. A null context,
 * which getSSLContext returns when either of its inputs is null, selects the pool's default socket
 * factories.
 */
package org.cyberix.portal.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.cyberix.portal.exception.CyberixException;

public final class HttpUtils {
    private static final Logger logger = LogManager.getFormatterLogger(HttpUtils.class);

    private HttpUtils() {
    }

    public static PoolingHttpClientConnectionManager getHttpClientConnectionManager(
        int maxConnectionsTotal, SSLContext sslContext) {
        PoolingHttpClientConnectionManager connManager;
        if (sslContext == null) {
            connManager = new PoolingHttpClientConnectionManager();
        } else {
            // Hostnames are checked against the server certificate, and plain http stays
            // registered so the pool still serves both schemes.
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, new DefaultHostnameVerifier());
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("https", sslsf).register("http", new PlainConnectionSocketFactory()).build();

            connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
        }

        // The per-route limit equals the total, so a single host may take every pooled connection;
        // for example, 20 allows all 20 on one route.
        connManager.setMaxTotal(maxConnectionsTotal);
        connManager.setDefaultMaxPerRoute(maxConnectionsTotal);
        return connManager;
    }


    public static SSLContext getSSLContext(byte[] container, String password) throws Exception {
        if (container == null) {
            return null;
        }

        if (password == null) {
            return null;
        }

        // The same password opens the store and unlocks its private keys.
        char[] containerPassword = password.toCharArray();
        // Load failures leave as CyberixException and are not logged here. Only builder failures are
        // logged and rethrown.
        KeyStore keyStore = keyStore(container, containerPassword, "PKCS12");
        try {
            // Only key material is loaded, so the context presents the container's certificate; no
            // trust material is added here.
            return SSLContextBuilder.create()
                .loadKeyMaterial(keyStore, containerPassword)
                .build();
        } catch (Exception e) {
            logger.error("Failed to create SSL context", e);
            throw e;
        }
    }

    public static CloseableHttpClient getHttpClient(PoolingHttpClientConnectionManager connManager, int connectionTimeout) {
        // One value, in milliseconds, bounds connecting, leasing a connection from the pool and
        // waiting for response data.
        RequestConfig requestConfig = RequestConfig.custom()
            .setConnectTimeout(connectionTimeout)
            .setConnectionRequestTimeout(connectionTimeout)
            .setSocketTimeout(connectionTimeout)
            .build();

        return HttpClientBuilder.create()
            .setConnectionManager(connManager)
            .setDefaultRequestConfig(requestConfig)
            .disableAutomaticRetries()
            .build();
    }

    /**
     * Any failure, such as an unknown type or a wrong password, is wrapped in CyberixException.
     */
    public static KeyStore keyStore(byte[] container, char[] password, String type) throws CyberixException {
        try {
            KeyStore keyStore = KeyStore.getInstance(type);
            // Try-with-resources closes the stream even when load fails.
            try (InputStream in = new ByteArrayInputStream(container)) {
                keyStore.load(in, password);
            }
            return keyStore;
        } catch (Exception e) {
            throw new CyberixException(e);
        }
    }
}
