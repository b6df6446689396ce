/*
 * A JUnit rule that, before each test, starts the server and points http.proxyHost and
 * http.proxyPort at it while remembering their old values. After the test it puts those values
 * back first and then stops the server.
 */
package com.drarivio.ebookconverter;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.mockwebserver.MockWebServer;

// MockWebServer as the conversion server: backend.example and the converter's address reach it
// through the JVM's proxy properties, which are restored afterwards.
public class ProxyServer extends ExternalResource {

    final MockWebServer server = new MockWebServer();
    private String host, port;

    @Override
    protected void before() throws IOException {
        server.start();
        // setProperty returns the earlier value, which is null when the property was unset.
        host = System.setProperty("http.proxyHost", server.getHostName());
        port = System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        restore("http.proxyHost", host);
        restore("http.proxyPort", port);
        try {
            server.shutdown();
        } catch (IOException e) {
            // after() may not throw checked exceptions, so a failed shutdown is rethrown
            // unchecked.
            throw new UncheckedIOException(e);
        }
    }

    private static void restore(String key, String value) {
        // A null earlier value means the property was unset, so it is cleared rather than set.
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }
}
