/*
 * Turns chosen messages into requests to one destination. A message that has a server id and
 * belongs to a channel is forwarded by id from that channel; every other message is sent as new
 * text. Each message becomes its own request with no delegate, so replies and errors are dropped.
 * The destination is resolved once through MessagesController's cache, so its access hash is 0
 * when the peer was never loaded.
 */
package org.solbevan.messenger;

import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;

import java.util.ArrayList;

/** Sends messages to a chat: a channel's messages are forwarded, a message of the app's own is sent as text. */
public class SendMessagesHelper {

    /**
     * One slot per account index in 0 to MAX_ACCOUNT_COUNT - 1.
     */
    private static final SendMessagesHelper[] instances = new SendMessagesHelper[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static SendMessagesHelper getInstance(int account) {
        synchronized (instances) {
            if (instances[account] == null) {
                instances[account] = new SendMessagesHelper(account);
            }
            return instances[account];
        }
    }

    private SendMessagesHelper(int account) {
        currentAccount = account;
    }

    /**
     * Sends with topic 0.
     */
    public void sendMessage(ArrayList<MessageObject> messages, long peer, boolean forwardFromMyName, boolean hideCaption, boolean notify, int scheduleDate) {
        sendMessage(messages, peer, forwardFromMyName, hideCaption, notify, scheduleDate, 0);
    }

    /** @param peer a user's id, or a channel's id negated; the client's own id is Saved Messages */
    public void sendMessage(ArrayList<MessageObject> messages, long peer, boolean forwardFromMyName, boolean hideCaption, boolean notify, int scheduleDate, long topicId) {
        // A null or empty list sends nothing.
        if (messages == null || messages.isEmpty()) return;
        TLRPC.InputPeer to = MessagesController.getInstance(currentAccount).getInputPeer(peer);
        for (MessageObject messageObject : messages) {
            TLRPC.Message message = messageObject.messageOwner;
            // Id 0 marks a message the server never assigned, which goes as text; message 42 of
            // channel 1234 is forwarded from peer -1234.
            if (message.id != 0 && message.peer_id != null && message.peer_id.channel_id != 0) {
                TLRPC.TL_messages_forwardMessages req = new TLRPC.TL_messages_forwardMessages();
                req.from_peer = MessagesController.getInstance(currentAccount).getInputPeer(-message.peer_id.channel_id);
                req.id.add(message.id);
                req.to_peer = to;
                // Requests are written in this order on ConnectionsManager's single send thread.
                ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
            } else {
                TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
                req.peer = to;
                req.message = message.message;
                ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
            }
        }
    }
}
