/*
 * Exercises the HttpUtils client factory against throwaway local servers on ephemeral ports. The
 * tests cover pool limits, client-certificate TLS, input checks on SSL and key-store loading, read
 * timeouts and the absence of retries. Each server, client and response a test opens is added to
 * one list that the after-each hook closes, so leases and sockets never leak between tests.
 */
package org.cyberix.portal.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.cyberix.portal.exception.CyberixException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Each test runs on its own thread and is abandoned after 10 seconds, so a hung socket read fails
 * the test instead of stalling the whole run.
 */
@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class HttpUtilsTest {
    private static final String PASSWORD = "changeit";
    private static final HttpHandler PLAIN = exchange -> reply(exchange, "plain");
    private static byte[] p12Bytes;
    private final List<AutoCloseable> open = new ArrayList<>();

    /**
     * The same PKCS12 file supplies the client key, the server key and the JVM-wide trust store.
     * This works because the test server presents and accepts that one certificate.
     */
    @BeforeAll
    static void trustTestCertificate() throws Exception {
        Path p12 = Path.of(HttpUtilsTest.class.getResource("/client.p12").toURI());
        p12Bytes = Files.readAllBytes(p12);
        // getSSLContext loads key material only, so the JVM's trust store must hold the server's certificate.
        System.setProperty("javax.net.ssl.trustStore", p12.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    @AfterEach
    void close() throws Exception {
        // Resources are closed in the order they were added. For example, the responses leased in
        // the pool test are released before their client shuts down.
        for (AutoCloseable c : open) {
            c.close();
        }
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        // A length of 0 makes HttpServer send the body chunked, so any body size works and closing
        // the exchange ends the stream.
        exchange.sendResponseHeaders(200, 0);
        exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
        exchange.close();
    }

    /**
     * Binding to port 0 lets the system pick a free port, and the real port is read back after
     * start. Stopping with delay 0 is queued for cleanup.
     */
    private int serve(HttpServer server, HttpHandler handler) {
        server.createContext("/", handler);
        server.start();
        open.add(() -> server.stop(0));
        return server.getAddress().getPort();
    }

    private String httpUrl(HttpHandler handler) throws Exception {
        return "http://127.0.0.1:" + serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), handler) + "/";
    }

    /**
     * Both the pool size and the timeout go straight to HttpUtils. The tests below rely on that
     * timeout bounding both the wait to lease a connection and the wait for a reply.
     */
    private CloseableHttpClient client(int max, SSLContext sslContext, int timeout) {
        CloseableHttpClient client = HttpUtils.getHttpClient(HttpUtils.getHttpClientConnectionManager(max, sslContext), timeout);
        open.add(client);
        return client;
    }

    @Test
    void poolAllowsAllConnectionsToOneRouteThenLeaseTimesOut() throws Exception {
        // Three responses are executed and never consumed or closed, so each keeps its connection
        // leased. With a pool of 3 on one route, the fourth lease can only wait and fails after
        // the 500 ms timeout.
        String url = httpUrl(PLAIN);
        CloseableHttpClient client = client(3, null, 500);
        for (int i = 0; i < 3; i++) {
            open.add(client.execute(new HttpGet(url)));
        }
        assertThrows(ConnectionPoolTimeoutException.class, () -> client.execute(new HttpGet(url)));
    }

    @Test
    void sslContextPresentsClientCertificateAndKeepsHttpOpen() throws Exception {
        KeyStore keyStore = HttpUtils.keyStore(p12Bytes, PASSWORD.toCharArray(), "PKCS12");
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server trusts the key store it presents, so the only client certificate it accepts
        // is the one from the same file.
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContextBuilder.create()
            .loadKeyMaterial(keyStore, PASSWORD.toCharArray()).loadTrustMaterial(keyStore, null).build()) {
            @Override
            public void configure(HttpsParameters params) {
                // Requiring client authentication makes the handshake fail unless the client
                // context supplies key material.
                SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
                sslParameters.setNeedClientAuth(true);
                params.setSSLParameters(sslParameters);
            }
        });
        // The handler echoes the principal of the client certificate. Reading back "CN=localhost"
        // proves the certificate from getSSLContext was presented.
        int port = serve(server, exchange ->
            reply(exchange, ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName()));

        CloseableHttpClient client = client(2, HttpUtils.getSSLContext(p12Bytes, PASSWORD), 5000);
        try (CloseableHttpResponse response = client.execute(new HttpGet("https://localhost:" + port + "/"))) {
            assertEquals("CN=localhost", EntityUtils.toString(response.getEntity()));
        }
        // The certificate names localhost only, so the hostname check refuses the address.
        assertThrows(SSLPeerUnverifiedException.class, () -> client.execute(new HttpGet("https://127.0.0.1:" + port + "/")));
        // The same client, built with an SSL context, still has to reach a plain http URL. That
        // shows the connection manager keeps the http scheme alongside https.
        try (CloseableHttpResponse response = client.execute(new HttpGet(httpUrl(PLAIN)))) {
            assertEquals("plain", EntityUtils.toString(response.getEntity()));
        }
    }

    @Test
    void getSSLContextRejectsMissingOrBadInput() throws Exception {
        // A null key file or a null password yields no context rather than an error. A wrong
        // password or bytes that are not a PKCS12 file are wrapped in CyberixException.
        assertNull(HttpUtils.getSSLContext(null, PASSWORD));
        assertNull(HttpUtils.getSSLContext(p12Bytes, null));
        assertThrows(CyberixException.class, () -> HttpUtils.getSSLContext(p12Bytes, "wrong"));
        assertThrows(CyberixException.class, () -> HttpUtils.getSSLContext(new byte[] {1, 2, 3}, PASSWORD));
    }

    @Test
    void keyStoreLoadsOrWrapsFailureWithCause() throws Exception {
        // "client" is the alias of the key entry inside the test file. An unknown store type such
        // as "NOPE" makes KeyStore.getInstance throw KeyStoreException, which must come through as
        // the cause.
        assertTrue(HttpUtils.keyStore(p12Bytes, PASSWORD.toCharArray(), "PKCS12").isKeyEntry("client"));
        CyberixException e = assertThrows(CyberixException.class, () -> HttpUtils.keyStore(p12Bytes, PASSWORD.toCharArray(), "NOPE"));
        assertInstanceOf(KeyStoreException.class, e.getCause());
    }

    @Test
    void readTimeoutReachesCaller() throws Exception {
        // Connections queue in the backlog, never accepted, so no reply comes.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // With a backlog of 1 the connect succeeds but no data ever arrives, so only the 300 ms
        // read timeout can end the request.
        open.add(silent);
        assertThrows(SocketTimeoutException.class,
            () -> client(1, null, 300).execute(new HttpGet("http://127.0.0.1:" + silent.getLocalPort() + "/")));
    }

    @Test
    void failedRequestIsNotRetried() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // The handler counts each request and then throws, which makes HttpServer drop the
        // connection without sending a reply. The client therefore sees NoHttpResponseException.
        String url = httpUrl(exchange -> {
            attempts.incrementAndGet();
            throw new IllegalStateException("connection closed without a reply");
        });
        assertThrows(NoHttpResponseException.class, () -> client(1, null, 2000).execute(new HttpGet(url)));
        // A count of exactly 1 shows the client made no second attempt after the dropped
        // connection.
        assertEquals(1, attempts.get());
    }
}
