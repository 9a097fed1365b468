package org.solbevan.stub;

import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the messaging server, which cannot be had here: listens on a loopback port, reads
 * each request that ConnectionsManager sends (a token, the client's user id and a TLObject, in
 * Java serialization) and writes back the token and the reply, computed by {@link StubData} from
 * the seed data (stubs/seed.json and stubs/files). The ad service and the web pages' auth-hash
 * service are plain stand-ins inside it.
 *
 * Run alone: {@code java -cp <classes> org.solbevan.stub.StubServer [port]} (default 25443).
 */
public class StubServer implements Closeable {

    public static final int DEFAULT_PORT = 25443;

    private final ServerSocket serverSocket;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    public final StubData data;

    public static StubServer start(int port) throws IOException {
        return new StubServer(port, StubData.load(new File("stubs")));
    }

    private StubServer(int port, StubData data) throws IOException {
        this.data = data;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptClients, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** host:port, as the app's "server_address" setting takes it. */
    public String getAddress() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    private void acceptClients() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                clients.add(client);
                Thread thread = new Thread(() -> serve(client), "stub-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.flush();
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream())) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
                    return Class.forName(desc.getName(), false, StubServer.class.getClassLoader());
                }
            };
            while (true) {
                int token = in.readInt();
                long userId = in.readLong();
                TLObject request = (TLObject) in.readObject();
                TLObject reply;
                try {
                    reply = data.handle(userId, request);
                } catch (RuntimeException e) {
                    reply = StubData.error(500, "INTERNAL: " + e);
                }
                out.writeInt(token);
                out.writeObject(reply);
                out.reset();
                out.flush();
            }
        } catch (IOException | ClassNotFoundException e) {
            // the client went away
        } finally {
            clients.remove(client);
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stub server on " + server.getAddress());
        Thread.currentThread().join();
    }
}
