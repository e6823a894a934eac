/*
 * Tests the MIDP Connector's HTTP connections against a JDK HttpServer on the loopback address.
 * The server echoes the request method followed by the body and copies the request's content-type
 * into an X-Type header, so each test reads back what its connection sent.
 */
package javax.microedition.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectorTest {
    HttpServer server;
    String url;

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port; the URL is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers with the method followed by the request body.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(exchange.getRequestMethod().getBytes("US-ASCII"));
            exchange.getRequestBody().transferTo(body);
            // Adding "" turns a missing header into the text "null" instead of passing null.
            exchange.getResponseHeaders().add("X-Type", exchange.getRequestHeaders().getFirst("content-type") + "");
            // The size is known here, so the reply has a Content-Length: 3 for a bare GET.
            exchange.sendResponseHeaders(200, body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static byte[] read(HttpConnection conn) throws IOException {
        try (InputStream in = conn.openInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void get() throws IOException {
        HttpConnection conn = (HttpConnection) Connector.open(url);
        conn.setRequestMethod("GET");
        assertEquals(200, conn.getResponseCode());
        // getLength reports the Content-Length: three bytes for "GET".
        assertEquals(3, conn.getLength());
        assertArrayEquals("GET".getBytes("US-ASCII"), read(conn));
        assertEquals("127.0.0.1", conn.getHost());
        conn.close();
    }

    @Test
    public void postSendsTheBodyWithItsHeaders() throws IOException {
        HttpConnection conn = (HttpConnection) Connector.open(url);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("content-type", "application/octet-stream");
        conn.setRequestProperty("Content-Length", "3");
        // The body is written before the response code is asked for, and asking for the code sends
        // the request.
        conn.openDataOutputStream().write(new byte[] {1, 2, 3});
        assertEquals(200, conn.getResponseCode());
        assertEquals("application/octet-stream", conn.getHeaderField("X-Type"));
        // The echoed reply is "POST" followed by the three body bytes.
        assertArrayEquals(new byte[] {'P', 'O', 'S', 'T', 1, 2, 3}, read(conn));
        conn.close();
    }
}
