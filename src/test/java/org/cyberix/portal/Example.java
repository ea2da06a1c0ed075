/*
 * Fetches one URL through the pooled client from HttpUtils and parses the same reply body into
 * both account status types, printing each object, its derived status and its JSON form again. It
 * then starts a Spring context holding only VersionInfo and prints the version it reports.
 */
package org.cyberix.portal;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.SSLContext;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.cyberix.portal.objectpool.smart.client.SmartAccountStatusResponse;
import org.cyberix.portal.objectpool.spar.client.SparAccountStatusResponse;
import org.cyberix.portal.utils.HttpUtils;
import org.cyberix.portal.utils.VersionInfo;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example run of the library. Arguments: URL [PKCS12-file password].
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        // A client certificate is loaded only when both the PKCS12 path and its password are
        // given. With just a URL the context stays null and the request goes without one.
        SSLContext sslContext = args.length > 2 ? HttpUtils.getSSLContext(Files.readAllBytes(Path.of(args[1])), args[2]) : null;
        ObjectMapper mapper = new ObjectMapper();
        // A pool of 20 connections and a 5000 ms timeout. The response is closed before the
        // client, in the reverse of the order they were opened.
        try (CloseableHttpClient client = HttpUtils.getHttpClient(HttpUtils.getHttpClientConnectionManager(20, sslContext), 5000);
             CloseableHttpResponse response = client.execute(new HttpGet(args[0]))) {
            String body = EntityUtils.toString(response.getEntity());
            // One body is read twice because both reply types share the "result" and "error"
            // shape.
            SmartAccountStatusResponse smart = mapper.readValue(body, SmartAccountStatusResponse.class);
            System.out.println(smart + " " + smart.getSmartAppStatus() + " " + mapper.writeValueAsString(smart));
            SparAccountStatusResponse spar = mapper.readValue(body, SparAccountStatusResponse.class);
            System.out.println(spar + " " + spar.getSparAppStatus() + " " + mapper.writeValueAsString(spar));
        }
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(VersionInfo.class)) {
            System.out.println("version " + context.getBean(VersionInfo.class).getVersion());
        }
    }
}
