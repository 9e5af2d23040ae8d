/*
 * Stand-in for the WeChat push server that the native MessageClient (stubs/native/MessageClient.c)
 * connects to. Line protocol: the client sends "HELLO <device>", "ONLINE <n>" and "ACK <msgId>";
 * the server sends "MSG <url-encoded '<msgId> <json>'>" for each message queued with push, to
 * every connected client, and counts the acks.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushServer implements AutoCloseable {

    private final ServerSocket server;
    private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();
    private final AtomicInteger acks = new AtomicInteger();

    public PushServer() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "push-server");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Clients connected now. */
    public int clients() {
        return clients.size();
    }

    public int acks() {
        return acks.get();
    }

    /** Sends the message to every connected client. */
    public void push(int msgId, String json) {
        String line = "MSG " + URLEncoder.encode(msgId + " " + json, StandardCharsets.UTF_8);
        for (PrintWriter client : clients) {
            client.println(line);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> serve(socket), "push-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        PrintWriter out = null;
        try (Socket s = socket; BufferedReader in = new BufferedReader(
                new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("HELLO ")) {
                    clients.add(out);
                } else if (line.startsWith("ACK ")) {
                    acks.incrementAndGet();
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(out);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
