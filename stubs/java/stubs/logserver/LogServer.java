package stubs.logserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.gameserver.GameServer;

/**
 * Stand-in for the game's debug-log host, which can't be had (the fixed address DebugInfo names): a
 * plain HTTP receiver on loopback (127.0.0.1; port 0 picks a free one). start() points the client's
 * setting "Debug-Host" at it. A POST to /out/uploadData/up_2 is one uploaded log, kept in uploads;
 * a GET of / is DebugInfo's page: an image header line (<OIMG ... src='...'>) and the logs received
 * so far as text; /out/logo.png is that image; /help and /help/2 are the help web page and the page
 * its link opens. A path under /moved answers 302 with the rest of the
 * path as a relative Location, a path under /fail answers 500; hits counts every request.
 */
public final class LogServer implements Runnable {
    /** The uploaded logs, oldest first. */
    public static final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    /** Requests answered so far. */
    public static volatile int hits;
    final ServerSocket socket;

    private LogServer(ServerSocket socket) {
        this.socket = socket;
    }

    /** Starts the receiver on 127.0.0.1, sets "Debug-Host" to it and returns the bound port. */
    public static int start(int port) throws IOException {
        LogServer server = new LogServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        Thread t = new Thread(server, "log-server");
        t.setDaemon(true);
        t.start();
        int bound = server.socket.getLocalPort();
        System.setProperty("Debug-Host", "127.0.0.1:" + bound);
        return bound;
    }

    public void run() {
        while (true) {
            try {
                final Socket s = socket.accept();
                new Thread(() -> serve(s)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            String[] request = GameServer.readLine(in).split(" ");
            byte[] body = GameServer.readBody(in);
            hits++;
            String path = request[1];
            OutputStream out = sock.getOutputStream();
            if (path.startsWith("/moved/")) {
                answer(out, "302 Found", "Location: " + path.substring(6) + "\r\n", new byte[0]);
            } else if (path.startsWith("/fail/")) {
                answer(out, "500 Internal Server Error", "", new byte[0]);
            } else if (request[0].equals("POST") && path.equals("/out/uploadData/up_2")) {
                uploads.add(new String(body, StandardCharsets.UTF_8));
                answer(out, "200 OK", "", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/out/logo.png")) {
                answer(out, "200 OK", "", logo());
            } else if (path.startsWith("/help")) {
                String next = path.equals("/help") ? "<a href='/help/2'>下一页</a>" : "";
                answer(out, "200 OK", "Content-Type: text/html; charset=utf-8\r\n",
                        ("<html><body><p>帮助 " + path + "</p>" + next + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/")) {
                String page = "<OIMG top='0' height='16' src='http://127.0.0.1:" + socket.getLocalPort() + "/out/logo.png'>\n"
                        + "logs: " + uploads.size() + "\n" + String.join("\n", uploads);
                answer(out, "200 OK", "", page.getBytes(StandardCharsets.UTF_8));
            } else {
                answer(out, "404 Not Found", "", new byte[0]);
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    private static void answer(OutputStream out, String status, String headers, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** The app's own logo (src/main/assets/logo.png) as the page's image. */
    private static byte[] logo() throws IOException {
        return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/logo.png"));
    }
}
