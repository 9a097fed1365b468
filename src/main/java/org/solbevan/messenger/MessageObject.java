/*
 * Wraps a server message with the fields the screens read. The constructor sorts the media into
 * text, photo, video or file, copies the text, and keeps it as a caption on media messages. The
 * other methods derive the id, dialog, document and mime type from messageOwner on every call,
 * while type and caption stay as they were at construction.
 */
package org.solbevan.messenger;

import org.solbevan.tgnet.TLRPC;

import java.util.ArrayList;

/** A message as the app shows it. */
public class MessageObject {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_FILE = 9;

    /** The messages of one album. */
    public static class GroupedMessages {
        public ArrayList<MessageObject> messages = new ArrayList<>();
    }

    public final int currentAccount;
    public TLRPC.Message messageOwner;
    public CharSequence messageText;
    /** The text under a media message. */
    public CharSequence caption;
    public int type;
    public boolean savedToCloud;
    public boolean viewsReloaded;

    /**
     * generateLayout and checkMediaExists have no effect on the result.
     */
    public MessageObject(int account, TLRPC.Message message, boolean generateLayout, boolean checkMediaExists) {
        currentAccount = account;
        messageOwner = message;
        // A message with null text gets an empty string, so messageText is never null.
        messageText = message.message == null ? "" : message.message;
        TLRPC.MessageMedia media = message.media;
        if (media instanceof TLRPC.TL_messageMediaPhoto) {
            type = TYPE_PHOTO;
        } else if (media instanceof TLRPC.TL_messageMediaDocument) {
            // A document counts as a video only when its mime type starts with "video/", so an
            // image/gif document is typed as a file.
            type = isVideoDocument(media.document) ? TYPE_VIDEO : TYPE_FILE;
        } else {
            type = TYPE_TEXT;
        }
        // On a media message the text is kept both as messageText and as caption, and a text
        // message never gets a caption.
        if (type != TYPE_TEXT && message.message != null && !message.message.isEmpty()) {
            caption = message.message;
        }
    }

    /**
     * eid is ignored, so this builds the same object as the four-argument constructor.
     */
    public MessageObject(int account, TLRPC.Message message, boolean generateLayout, boolean checkMediaExists, int eid) {
        this(account, message, generateLayout, checkMediaExists);
    }

    private static boolean isVideoDocument(TLRPC.Document document) {
        return document != null && document.mime_type != null && document.mime_type.startsWith("video/");
    }

    public int getId() {
        return messageOwner.id;
    }

    /** The chat the message is in: a user's id, or a channel's id negated. */
    public long getDialogId() {
        TLRPC.Peer peer = messageOwner.peer_id;
        if (peer == null) return 0;
        // Channel wins over chat, and chat over user; chat ids are negated too. Example:
        // channel_id 100 gives -100, user_id 7 gives 7, and a message without a peer gives 0.
        return peer.channel_id != 0 ? -peer.channel_id : peer.chat_id != 0 ? -peer.chat_id : peer.user_id;
    }

    public TLRPC.Document getDocument() {
        return messageOwner.media == null ? null : messageOwner.media.document;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public boolean isGif() {
        TLRPC.Document document = getDocument();
        // The mime type alone decides this, whatever type was chosen at construction.
        return document != null && "image/gif".equals(document.mime_type);
    }

    /** A web page's document; messages here carry none. */
    public boolean isWebpageDocument() {
        return false;
    }

    /** Shown in the app itself rather than handed to another app. */
    public boolean canPreviewDocument() {
        TLRPC.Document document = getDocument();
        return document != null && document.mime_type != null && document.mime_type.startsWith("image/");
    }

    /** Written by a user rather than posted by a channel. */
    public boolean isFromUser() {
        // from_id must be a user peer and post must be false, so anything marked as a post is
        // excluded.
        return messageOwner.from_id instanceof TLRPC.TL_peerUser && !messageOwner.post;
    }

    /** Forwarded from a group's message saved elsewhere; channels here are not groups. */
    public boolean isSavedFromMegagroup() {
        return false;
    }

    public String getDocumentName() {
        TLRPC.Document document = getDocument();
        return document == null || document.file_name == null ? "" : document.file_name;
    }

    public String getMimeType() {
        TLRPC.Document document = getDocument();
        if (document != null && document.mime_type != null) return document.mime_type;
        // Without a document mime type, photos report image/jpeg and every other message reports
        // text/plain, including videos and files whose mime type is null.
        return type == TYPE_PHOTO ? "image/jpeg" : "text/plain";
    }
}
