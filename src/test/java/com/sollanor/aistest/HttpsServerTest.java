package com.sollanor.aistest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base of the tests whose app reaches its fixed hosts: an HTTPS server on 127.0.0.1 for each test,
 * reached through the JVM's proxy settings; it tunnels CONNECT and holds a certificate for those
 * hosts that the JVM's trust store holds.
 */
public abstract class HttpsServerTest {

    private static HeldCertificate certificate;

    protected MockWebServer server;

    /** Before the app starts its client: the JVM trusts the servers' certificate from now on. */
    @BeforeClass
    public static void trust() throws Exception {
        if (certificate != null) {
            return;
        }
        certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("tracking.example")
                .addSubjectAlternativeName("service.example")
                .build();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("test", certificate.certificate());
        File file = File.createTempFile("truststore", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                .sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "CONNECT".equals(request.getMethod()) ? peek() : new MockResponse().setBody("ok");
            }

            @Override
            public MockResponse peek() {
                // What the server answers to the tunnel's CONNECT.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** The next request through the tunnel, or null after 10 s. */
    protected RecordedRequest takeRequest() throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(10, TimeUnit.SECONDS);
        } while (request != null && "CONNECT".equals(request.getMethod()));
        return request;
    }
}
