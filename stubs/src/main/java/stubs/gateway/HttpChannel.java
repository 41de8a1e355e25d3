/*
 * Stand-in for the message gateway (MGS): its HTTP and HTTPS channels. Messages are POSTed to any
 * path; a GET with ?sid= opens a notification stream that stays open, one line a notification.
 */
package stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class HttpChannel {

    private HttpChannel() {
    }

    /** Starts an HTTP server, or an HTTPS one when a keystore is given; returns its port. */
    static int start(Gateway gateway, int port, String keystore, String password) throws IOException {
        HttpServer server;
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (keystore == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, password)));
            server = https;
        }
        // A notification response stays open, so each exchange gets a thread of its own.
        server.setExecutor(gateway.pool);
        server.createContext("/", exchange -> {
            try {
                if ("GET".equals(exchange.getRequestMethod())) {
                    notification(gateway, exchange);
                } else {
                    message(gateway, exchange);
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("exchange failed: " + e);
            } finally {
                exchange.close();
            }
        });
        server.start();
        gateway.started(() -> server.stop(0));
        return server.getAddress().getPort();
    }

    private static SSLContext sslContext(String keystore, String password) throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("keystore " + keystore + ": " + e.getMessage(), e);
        }
    }

    private static void message(Gateway gateway, HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String xml = null;
        List<Gateway.Part> parts = new ArrayList<>();
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            try {
                MimeMultipart mp = new MimeMultipart(new ByteArrayDataSource(body, type));
                for (int i = 0; i < mp.getCount(); i++) {
                    MimeBodyPart p = (MimeBodyPart) mp.getBodyPart(i);
                    byte[] data = p.getInputStream().readAllBytes();
                    String cid = p.getHeader("Content-Id", null);
                    System.out.println("part " + i + ": Content-Id " + cid + ", Content-Type " + p.getContentType()
                            + ", " + data.length + " bytes");
                    if ("doc_mgs".equals(cid)) {
                        xml = new String(data, StandardCharsets.ISO_8859_1);
                    } else {
                        parts.add(new Gateway.Part(cid, p.getFileName(), p.getContentType(), data));
                    }
                }
            } catch (javax.mail.MessagingException e) {
                throw new IOException("multipart request: " + e.getMessage(), e);
            }
        } else {
            xml = new String(body, StandardCharsets.ISO_8859_1);
        }
        Gateway.Reply reply = gateway.handle(xml == null ? "" : xml, parts, true);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(200, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void notification(Gateway gateway, HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        int sid;
        try {
            sid = Integer.parseInt(query.get("sid"));
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        // Length 0: the body has no set length and stays open.
        exchange.sendResponseHeaders(200, 0);
        gateway.notificationStream(sid, query.get("session"), exchange.getResponseBody());
    }
}
