/*
 * Sends each request as a Java-serialized object over one TCP socket per account. sendRequest
 * records the delegate and the request under a new token and queues the write on a single send
 * thread, which opens the socket when needed. A daemon reader thread per socket reads token and
 * reply pairs and removes the request from the pending map. When the reader fails, the send thread
 * closes that socket and writes every pending request again on a new connection. Only the send
 * thread touches the socket and output fields; the state field is volatile for readers on other
 * threads.
 */
package org.solbevan.tgnet;

import android.content.SharedPreferences;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.ApplicationLoader;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.UserConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The link to the messaging server. Each request goes out with a token and the client's user id;
 * the reply comes back with the token and is handed to the request's delegate on the UI thread.
 * The server's address is the setting "server_address" (host:port) of the main settings.
 */
public class ConnectionsManager {

    public static final int RequestFlagFailOnServerErrors = 2;

    /**
     * The state moves only between these two values.
     */
    public static final int ConnectionStateConnecting = 1;
    public static final int ConnectionStateConnected = 3;

    public static final String DEFAULT_SERVER_ADDRESS = "127.0.0.1:25443";
    private static final int CONNECT_TIMEOUT = 5000;

    private static final ConnectionsManager[] instances = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    /**
     * The first token is 1, so 0 never names a request and callers can use it for "none".
     */
    private final AtomicInteger lastRequestToken = new AtomicInteger();
    /**
     * A delegate is removed when its reply is delivered, so it runs at most once.
     */
    private final ConcurrentHashMap<Integer, RequestDelegate> requests = new ConcurrentHashMap<>();
    /** The requests not answered yet; sent again on a new connection when one drops. */
    private final ConcurrentHashMap<Integer, TLObject> sentRequests = new ConcurrentHashMap<>();
    /**
     * Writes, reconnects and resends all run here one at a time, in the order queued.
     */
    private final ExecutorService sendQueue = Executors.newSingleThreadExecutor();
    private Socket socket;
    private ObjectOutputStream output;
    private volatile int connectionState = ConnectionStateConnecting;

    public static ConnectionsManager getInstance(int account) {
        synchronized (instances) {
            if (instances[account] == null) {
                instances[account] = new ConnectionsManager(account);
            }
            return instances[account];
        }
    }

    private ConnectionsManager(int account) {
        currentAccount = account;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public int sendRequest(TLObject request, RequestDelegate delegate) {
        return sendRequest(request, delegate, 0);
    }

    public int sendRequest(TLObject request, RequestDelegate delegate, int flags) {
        // After Integer.MAX_VALUE requests the counter wraps to negative tokens.
        int token = lastRequestToken.incrementAndGet();
        if (delegate != null) {
            // Without a delegate the request still goes out, and its reply is dropped.
            requests.put(token, delegate);
        }
        sentRequests.put(token, request);
        // The request is looked up by token when the task runs, so a cancel before then skips the
        // write.
        sendQueue.execute(() -> write(token));
        return token;
    }

    /** On the send thread: a request out, unless it was cancelled; a connection that fails answers it with an error. */
    private void write(int token) {
        TLObject request = sentRequests.get(token);
        // Cancelled, or already answered.
        if (request == null) return;
        try {
            ObjectOutputStream out = connect();
            out.writeInt(token);
            // The id is read on every write; before sign-in it is 0.
            out.writeLong(UserConfig.getInstance(currentAccount).getClientUserId());
            out.writeObject(request);
            // Clears the stream's table of objects already written, so a request written again
            // after a reconnect, or changed since, goes out in full instead of as a
            // back-reference.
            out.reset();
            out.flush();
        } catch (IOException e) {
            FileLog.e(e);
            // A failed write closes the socket and the request is not retried; its delegate gets
            // code -1 with the text NETWORK_ERROR.
            disconnect();
            sentRequests.remove(token);
            TLRPC.TL_error error = new TLRPC.TL_error();
            error.code = -1;
            error.text = "NETWORK_ERROR";
            deliver(token, null, error);
        }
    }

    /** The reply of a cancelled request is dropped. */
    public void cancelRequest(int token, boolean notifyServer) {
        // Removing both entries makes a queued write skip the request and a later reply find no
        // delegate.
        requests.remove(token);
        sentRequests.remove(token);
    }

    private static String serverAddress() {
        // Read from "mainconfig" without an account index, so one address serves every account.
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", 0);
        return preferences.getString("server_address", DEFAULT_SERVER_ADDRESS);
    }

    /** On the send thread: the open connection, or a new one (with its reader) to the set address. */
    private ObjectOutputStream connect() throws IOException {
        if (socket != null && !socket.isClosed()) {
            return output;
        }
        connectionState = ConnectionStateConnecting;
        String address = serverAddress();
        int colon = address.lastIndexOf(':');
        Socket s = new Socket();
        // Gives up after 5 seconds, which write turns into a network error.
        s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT);
        s.setTcpNoDelay(true);
        output = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
        // Sends the stream header at once, since the other side's ObjectInputStream blocks in its
        // constructor until the header arrives.
        output.flush();
        // Stored only once the streams are ready; if connecting fails, socket stays null and the
        // next write tries again.
        socket = s;
        connectionState = ConnectionStateConnected;
        // The reader holds its own socket, not the field, so a failure can later be matched to the
        // connection it came from.
        Thread reader = new Thread(() -> readReplies(s), "connection-reader-" + currentAccount);
        // A daemon thread does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
        return output;
    }

    private void readReplies(Socket s) {
        try {
            ObjectInputStream in = new ReplyInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                int token = in.readInt();
                Object reply = in.readObject();
                // Removed before delivery so that a later resend skips a request already answered.
                sentRequests.remove(token);
                if (reply instanceof TLRPC.TL_error) {
                    deliver(token, null, (TLRPC.TL_error) reply);
                } else {
                    deliver(token, (TLObject) reply, null);
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            sendQueue.execute(() -> {
                // Only the reader of the current socket triggers a resend; the reader of a socket
                // already replaced or closed returns.
                if (socket != s) return;
                disconnect();
                // Each write reconnects as needed; if the new connection fails, every pending
                // request gets the network error instead.
                for (int token : sentRequests.keySet()) {
                    write(token);
                }
            });
        }
    }

    private void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignore) {
        }
        socket = null;
        output = null;
        connectionState = ConnectionStateConnecting;
    }

    private void deliver(int token, TLObject response, TLRPC.TL_error error) {
        // The delegate is looked up on the UI thread, so a cancel there before this runs drops the
        // reply.
        AndroidUtilities.runOnUIThread(() -> {
            RequestDelegate delegate = requests.remove(token);
            if (delegate != null) {
                delegate.run(response, error);
            }
        });
    }

    /** Resolves the reply's classes with the app's own class loader. */
    private static class ReplyInputStream extends ObjectInputStream {
        ReplyInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
            // Loads the class without running its static initializer.
            return Class.forName(desc.getName(), false, ConnectionsManager.class.getClassLoader());
        }
    }
}
