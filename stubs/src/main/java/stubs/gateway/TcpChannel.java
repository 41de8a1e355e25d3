/*
 * Stand-in for the message gateway (MGS): its TCP channels. On the message port the client writes
 * a frame and shuts its output down, and the reply document comes back before the socket closes.
 * On the notification port the client writes a ping with no line end, and lines follow.
 */
package stubs.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

final class TcpChannel {

    private TcpChannel() {
    }

    static int[] start(Gateway gateway, int messagePort, int notifPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ServerSocket messages = new ServerSocket(messagePort, 50, loopback);
        ServerSocket notifs = new ServerSocket(notifPort, 50, loopback);
        gateway.started(messages);
        gateway.started(notifs);
        accept(gateway, messages, socket -> message(gateway, socket));
        accept(gateway, notifs, socket -> notification(gateway, socket));
        return new int[] {messages.getLocalPort(), notifs.getLocalPort()};
    }

    private interface Exchange {
        void run(Socket socket) throws IOException;
    }

    private static void accept(Gateway gateway, ServerSocket server, Exchange exchange) {
        gateway.pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    gateway.pool.execute(() -> {
                        try (Socket s = socket) {
                            exchange.run(s);
                        } catch (IOException e) {
                            System.out.println("TCP exchange failed: " + e);
                        }
                    });
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    private static void message(Gateway gateway, Socket socket) throws IOException {
        String xml = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        Gateway.Reply reply = gateway.handle(xml, Collections.emptyList(), false);
        OutputStream out = socket.getOutputStream();
        out.write(reply.body);
        out.flush();
    }

    private static void notification(Gateway gateway, Socket socket) throws IOException {
        // The ping has no line end: read what comes until the client pauses.
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream ping = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n = in.read(buffer);
        socket.setSoTimeout(200);
        try {
            while (n > 0) {
                ping.write(buffer, 0, n);
                n = in.read(buffer);
            }
        } catch (SocketTimeoutException e) {
            // the whole ping is in
        }
        socket.setSoTimeout(0);
        String text = ping.toString(StandardCharsets.ISO_8859_1).trim();
        String session = null;
        int hash = text.indexOf('#');
        if (hash >= 0) {
            String command = text.substring(hash + 1);
            session = command.startsWith("SET_SESSION=") ? command.substring("SET_SESSION=".length()) : "new";
            text = text.substring(0, hash);
        }
        gateway.notificationStream(Integer.parseInt(text), session, socket.getOutputStream());
    }
}
