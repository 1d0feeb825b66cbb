/*
 * Stand-in for the three web sites that the fragments fetch (www.phonearena.com,
 * www.couponokay.net and freebiesland.my), which no machine here reaches; not part of the app.
 *
 * An HTTP proxy on loopback. A plain-http GET of an absolute URL, or an https CONNECT whose TLS it
 * ends itself with the certificate in KEYSTORE, is answered with the page file for that URL:
 * PAGES/<host><path>, with index.html added when the path ends in "/", and "?" plus the query
 * added when the URL has one. 404 when there is no such file.
 *
 * Usage: java stubs/SitesProxy.java PORT KEYSTORE.p12 PAGES   (keystore password: changeit)
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SitesProxy {
    static Path pages;
    static SSLSocketFactory tls;

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        pages = Paths.get(args[2]);

        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        }
    }

    static void serve(Socket client) {
        try (Socket socket = client) {
            String[] request = readHead(socket.getInputStream());
            if (request.length < 2) {
                return; // a connection that only checks that the port answers
            }
            if (request[0].equals("CONNECT")) {
                // request[1] is host:port; the GET inside the tunnel names only path and query.
                String host = request[1].substring(0, request[1].lastIndexOf(':'));
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // Unlike the real site, the tunnel's TLS ends here with the keystore's
                // certificate, so the client must trust that certificate.
                try (SSLSocket secure = (SSLSocket) tls.createSocket(socket, host, socket.getPort(), true)) {
                    secure.setUseClientMode(false);
                    String[] inner = readHead(secure.getInputStream());
                    answer(secure.getOutputStream(), URI.create("https://" + host + inner[1]));
                }
            } else {
                answer(socket.getOutputStream(), URI.create(request[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads a request's head up to its blank line and returns the request line's words. */
    static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0].split(" ");
    }

    static void answer(OutputStream out, URI url) throws IOException {
        String name = url.getHost() + url.getRawPath();
        if (name.endsWith("/")) {
            name += "index.html";
        }
        if (url.getRawQuery() != null) {
            name += "?" + url.getRawQuery();
        }
        Path file = pages.resolve(name);
        boolean found = Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes(StandardCharsets.US_ASCII);
        out.write(("HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\n"
                + "Content-Type: text/html; charset=UTF-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
