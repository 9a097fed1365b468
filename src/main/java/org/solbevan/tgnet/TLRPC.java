/*
 * Holds the plain data types that requests and replies are built from, grouped by subject: peers,
 * users and chats, messages, trends, updates, files, auth hashes and ads. Each kind is an abstract
 * base with public fields, and its concrete TL_ subclasses add none, so the subclass alone tells
 * cases apart, such as an empty message and a full one. A caller fills a request's fields before
 * sending it, and the reply arrives as one of the reply types here. Everything extends TLObject
 * and so travels by Java serialization, which makes every field part of the wire format.
 */
package org.solbevan.tgnet;

import java.util.ArrayList;

/** The app's requests, replies and the objects in them, with the fields that the app reads or writes. */
public class TLRPC {

    /**
     * Like every type here this is a static nested class, so serializing it needs no enclosing
     * TLRPC instance. TLObject fixes serialVersionUID only for itself, and each subclass gets one
     * computed from its structure. Adding, removing or retyping a field therefore makes copies
     * written by the older class unreadable.
     */
    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    // ─── Peers ───────────────────────────────────────────────────────────

    public static abstract class Peer extends TLObject {
        /**
         * All three ids sit in the base, so every Peer subclass, TL_peerUser or TL_peerChannel,
         * carries all three, each starting at 0.
         */
        public long user_id;
        public long chat_id;
        public long channel_id;
    }

    public static class TL_peerUser extends Peer {
    }

    public static class TL_peerChannel extends Peer {
    }

    public static abstract class InputPeer extends TLObject {
        /**
         * Unlike Peer this adds access_hash and has no chat_id; TL_inputPeerEmpty carries the same
         * fields and leaves them at 0.
         */
        public long user_id;
        public long channel_id;
        public long access_hash;
    }

    public static class TL_inputPeerEmpty extends InputPeer {
    }

    public static class TL_inputPeerUser extends InputPeer {
    }

    public static class TL_inputPeerChannel extends InputPeer {
    }

    public static abstract class InputChannel extends TLObject {
        /**
         * The same type serves channel requests and Chat.migrated_to.
         */
        public long channel_id;
        public long access_hash;
    }

    public static class TL_inputChannel extends InputChannel {
    }

    // ─── Users and chats ─────────────────────────────────────────────────

    public static abstract class User extends TLObject {
        /**
         * The string fields stay null until filled, so code that reads names, username or phone
         * must allow for null.
         */
        public long id;
        public long access_hash;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
    }

    public static class TL_user extends User {
    }

    public static class FileLocation extends TLObject {
        /**
         * TL_inputChatPhotoFileLocation has fields of the same two names and types, to ask for the
         * file this pair points at.
         */
        public long volume_id;
        public int local_id;
    }

    public static class ChatPhoto extends TLObject {
        public long photo_id;
        /**
         * Two separate locations within one photo; either may be null when a reply leaves it
         * unset.
         */
        public FileLocation small;
        public FileLocation big;
    }

    public static abstract class Chat extends TLObject {
        public long id;
        public long access_hash;
        public String title;
        public String username;
        public ChatPhoto photo;
        /** The message of the chat's live stream, 0 when it has none. */
        public int live_stream_msg_id;
        /** The channel that this chat became, if it did. */
        public InputChannel migrated_to;
    }

    public static class TL_channel extends Chat {
    }

    // ─── Messages ────────────────────────────────────────────────────────

    public static abstract class MessageEntity extends TLObject {
        /**
         * offset and length mark a span of the message text: in "hello #tag!", offset 6 and length
         * 4 cover "#tag".
         */
        public int offset;
        public int length;
        public String url;
    }

    public static class TL_messageEntityHashtag extends MessageEntity {
    }

    public static class TL_messageEntityMention extends MessageEntity {
    }

    public static class TL_messageEntityUrl extends MessageEntity {
    }

    public static class TL_messageEntityCashtag extends MessageEntity {
    }

    public static class TL_messageEntityBold extends MessageEntity {
    }

    public static class TL_messageEntityItalic extends MessageEntity {
    }

    public static abstract class PhotoSize extends TLObject {
        public String type;
        public int w;
        public int h;
        public int size;
        /** The image itself, where the size comes with it (an ad's photos). */
        public byte[] bytes;
        /**
         * A size may hold its image in bytes, a location, or both, so readers should check each
         * for null.
         */
        public FileLocation location;
    }

    public static class TL_photoSize extends PhotoSize {
    }

    public static abstract class Photo extends TLObject {
        public long id;
        public long access_hash;
        /**
         * id, access_hash and file_reference match the fields of the same names on
         * InputFileLocation, which asks for the file.
         */
        public byte[] file_reference;
        public int date;
        /**
         * Starts as an empty list, as do the other list fields here unless noted.
         */
        public ArrayList<PhotoSize> sizes = new ArrayList<>();
    }

    public static class TL_photo extends Photo {
    }

    public static abstract class Document extends TLObject {
        public long id;
        public long access_hash;
        public byte[] file_reference;
        public int date;
        public String mime_type;
        /**
         * A long, like the offset of TL_upload_getFile, so sizes above Integer.MAX_VALUE fit.
         */
        public long size;
        public String file_name;
    }

    public static class TL_document extends Document {
    }

    public static abstract class MessageMedia extends TLObject {
        /**
         * Both fields exist on every subclass, so even TL_messageMediaEmpty carries them, as null.
         */
        public Photo photo;
        public Document document;
    }

    public static class TL_messageMediaEmpty extends MessageMedia {
    }

    public static class TL_messageMediaPhoto extends MessageMedia {
    }

    public static class TL_messageMediaDocument extends MessageMedia {
    }

    public static abstract class MessageFwdHeader extends TLObject {
        public Peer from_id;
        public Peer saved_from_peer;
        public int date;
    }

    public static class TL_messageFwdHeader extends MessageFwdHeader {
    }

    public static abstract class Message extends TLObject {
        public int id;
        public int flags;
        public Peer from_id;
        public Peer peer_id;
        public int date;
        public String message;
        public MessageMedia media;
        /**
         * Starts empty, so a message with no entities has an empty list unless a reply replaces
         * it.
         */
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int views;
        public boolean post;
        public MessageFwdHeader fwd_from;
        /** Local path of the message's file once it is on disk. */
        public String attachPath;
    }

    public static class TL_message extends Message {
    }

    public static class TL_messageEmpty extends Message {
    }

    public static abstract class messages_Messages extends TLObject {
        /**
         * One reply bundles messages with the chats and users they name: a message's from_id and
         * peer_id hold ids that can be matched against Chat.id and User.id in the same reply.
         */
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public int count;
    }

    public static class TL_messages_messages extends messages_Messages {
    }

    /** Searches every public channel's messages: a "#tag" by its hashtag entities, other text by the words. */
    public static class TL_messages_searchGlobalExt extends TLObject {
        public int flags;
        public String q;
        public int offset_id;
        public InputPeer offset_peer;
        public int limit;
    }

    public static abstract class Dialog extends TLObject {
        /**
         * top_message is the id of the chat's last message, matched against Message.id in the
         * messages list of the same TL_messages_dialogs.
         */
        public Peer peer;
        public int top_message;
    }

    public static class TL_dialog extends Dialog {
    }

    /** The user's chats: the channels, the other users and Saved Messages, each with its last message. */
    public static class TL_messages_getDialogs extends TLObject {
        public int limit;
    }

    public static class TL_messages_dialogs extends messages_Messages {
        /**
         * Sits beside the messages, chats, users and count inherited from messages_Messages.
         */
        public ArrayList<Dialog> dialogs = new ArrayList<>();
    }

    /** Sends a text to a chat; the reply holds the message as sent. */
    public static class TL_messages_sendMessage extends TLObject {
        public InputPeer peer;
        public String message;
    }

    /** Forwards a chat's messages to another; the reply holds them as sent. */
    public static class TL_messages_forwardMessages extends TLObject {
        public InputPeer from_peer;
        /**
         * Message ids within from_peer, sent together in one request.
         */
        public ArrayList<Integer> id = new ArrayList<>();
        public InputPeer to_peer;
    }

    /** A chat's messages, newest first, before offset_id when it is set. */
    public static class TL_messages_getHistory extends TLObject {
        public InputPeer peer;
        public int offset_id;
        public int limit;
    }

    public static class TL_theme extends TLObject {
        public String title;
    }

    public static class TL_channels_getMessages extends TLObject {
        public InputChannel channel;
        public ArrayList<Integer> id = new ArrayList<>();
    }

    public static class TL_messageViews extends TLObject {
        public int views;
    }

    /** Views of a channel's messages; with increment each asks counts as one more view. */
    public static class TL_messages_getMessagesViews extends TLObject {
        public InputPeer peer;
        public ArrayList<Integer> id = new ArrayList<>();
        public boolean increment;
    }

    public static class TL_messages_messageViews extends TLObject {
        public ArrayList<TL_messageViews> views = new ArrayList<>();
    }

    // ─── Trends ──────────────────────────────────────────────────────────

    public static class Trend extends TLObject {
        public String hashtag;
        public String title;
        public String subtitle;
        public String first_item_title;
        public int subscribers_count;
        public User user;
    }

    public static class TrendGroup extends TLObject {
        public String title;
        /**
         * Starts empty; TL_updateTrends carries a list of these groups.
         */
        public ArrayList<Trend> trends = new ArrayList<>();
    }

    public static class TL_get_trends extends TLObject {
        public String lang;
    }

    public static class TL_updateTrends extends TLObject {
        public ArrayList<TrendGroup> trendGroups = new ArrayList<>();
        public int date;
    }

    // ─── Updates ─────────────────────────────────────────────────────────

    public static class TL_updates_state extends TLObject {
        /**
         * The values a client keeps and sends back in TL_updates_getDifference, which has fields
         * of the same names.
         */
        public int pts;
        public int qts;
        public int date;
    }

    /** What has come since the client's pts, date and qts. */
    public static class TL_updates_getDifference extends TLObject {
        public int pts;
        public int date;
        public int qts;
    }

    public static abstract class updates_Difference extends TLObject {
        /**
         * TL_updates_differenceEmpty inherits every list and state as well; they start empty and
         * null.
         */
        public ArrayList<Message> new_messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public TL_updates_state state;
        public int date;
    }

    public static class TL_updates_difference extends updates_Difference {
    }

    public static class TL_updates_differenceEmpty extends updates_Difference {
    }

    // ─── Files ───────────────────────────────────────────────────────────

    public static abstract class InputFileLocation extends TLObject {
        public long id;
        public long access_hash;
        public byte[] file_reference;
        public String thumb_size;
    }

    public static class TL_inputPhotoFileLocation extends InputFileLocation {
    }

    public static class TL_inputDocumentFileLocation extends InputFileLocation {
    }

    /** A chat's photo, by its {@link FileLocation}. */
    public static class TL_inputChatPhotoFileLocation extends InputFileLocation {
        /**
         * Also inherits id, access_hash, file_reference and thumb_size from InputFileLocation,
         * which stay at their defaults unless set.
         */
        public long volume_id;
        public int local_id;
    }

    /** The part of a file that starts at offset, of at most limit bytes. */
    public static class TL_upload_getFile extends TLObject {
        public InputFileLocation location;
        /**
         * A 3000-byte file read with limit 1024 takes offsets 0, 1024 and 2048, and the last reply
         * holds 952 bytes.
         */
        public long offset;
        public int limit;
    }

    public static class TL_upload_file extends TLObject {
        public byte[] bytes;
    }

    // ─── Auth hashes of the web pages ────────────────────────────────────

    public static abstract class InputAuthHashLocation extends TLObject {
        public int flags;
        public Peer peer;
        public int msg_id;
        /**
         * Unlike the other list fields here, this starts null, not as an empty list.
         */
        public ArrayList<Long> channels_id;
    }

    public static class TL_inputAuthHashPay extends InputAuthHashLocation {
    }

    public static class TL_inputAuthHashTrend extends InputAuthHashLocation {
    }

    public static class TL_inputAuthHashExplore extends InputAuthHashLocation {
    }

    public static class TL_inputAuthHashAppCenter extends InputAuthHashLocation {
    }

    public static class TL_inputAuthHashLocation extends InputAuthHashLocation {
    }

    public static class TL_GetAuthHash extends TLObject {
        /**
         * The subclass of location picks which page the hash is for.
         */
        public InputAuthHashLocation location;
    }

    public static class TL_UserPayHash extends TLObject {
        public String hash;
    }

    // ─── Ads ─────────────────────────────────────────────────────────────

    public static abstract class Ads_Action extends TLObject {
    }

    public static class TL_ads_MapAction extends Ads_Action {
        public String link;
    }

    public static class Ads_Ad extends TLObject {
        public int id;
        public String title;
        /**
         * Starts empty; each entry may carry its image in PhotoSize.bytes.
         */
        public ArrayList<PhotoSize> photos = new ArrayList<>();
        public Ads_Action action;
        public int ttl;
        public int idel_time;
    }

    public static class TL_ads_simpleAd extends Ads_Ad {
    }

    public static class TL_ads_emptyAd extends Ads_Ad {
    }

    public static abstract class InputAdsLocation extends TLObject {
        /**
         * All three location subclasses carry these fields; lat and lon are doubles and start at
         * 0.
         */
        public String groupTitle;
        public double lat;
        public double lon;
    }

    public static class TL_ads_inputAdsLocationTrends extends InputAdsLocation {
    }

    public static class TL_ads_inputAdsLocationMap extends InputAdsLocation {
    }

    public static class TL_ads_inputAdsLocationRecommend extends InputAdsLocation {
    }

    public static class TL_ads_getAdsPack extends TLObject {
        public int flags;
        public InputAdsLocation location;
    }

    /** Reports that the ads were shown at the location. */
    public static class TL_ads_reportAdViews extends TLObject {
        public InputAdsLocation location;
        public ArrayList<Integer> id = new ArrayList<>();
    }

    /** Reports that an ad's action was taken at the location. */
    public static class TL_ads_reportAdAction extends TLObject {
        public InputAdsLocation location;
        public int id;
    }

    public static class TL_ads_AdPack extends TLObject {
        public String title;
        /**
         * Starts empty; TL_ads_emptyAd can appear in it as well, since it is an Ads_Ad.
         */
        public ArrayList<Ads_Ad> ads = new ArrayList<>();
    }

    /** One ad for a chat, with the ad flags of the place that shows it; the reply is an ad pack. */
    public static class TL_ads_getChannelAd extends TLObject {
        public int flags;
        public InputPeer peer;
    }

    // ─── Full chats ──────────────────────────────────────────────────────

    public static class ChatFull extends TLObject {
        public long id;
    }
}
