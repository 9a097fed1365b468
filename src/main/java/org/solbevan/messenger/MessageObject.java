package org.solbevan.messenger;

import org.solbevan.tgnet.TLRPC;

/** A message as the app shows it. */
public class MessageObject {

    public final int currentAccount;
    public TLRPC.Message messageOwner;
    public CharSequence messageText;

    public MessageObject(int account, TLRPC.Message message, boolean generateLayout, boolean checkMediaExists) {
        currentAccount = account;
        messageOwner = message;
        messageText = message.message == null ? "" : message.message;
    }

    public int getId() {
        return messageOwner.id;
    }

    /** The chat the message is in: a user's id, or a channel's id negated. */
    public long getDialogId() {
        TLRPC.Peer peer = messageOwner.peer_id;
        if (peer == null) return 0;
        return peer.channel_id != 0 ? -peer.channel_id : peer.chat_id != 0 ? -peer.chat_id : peer.user_id;
    }
}
