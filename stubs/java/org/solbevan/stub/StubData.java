package org.solbevan.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's data, loaded from stubs/seed.json, and its answer to each request,
 * computed from that data and the request's own fields.
 */
public class StubData {

    private static final Pattern ENTITY = Pattern.compile("(https?://[\\w-]+(\\.[\\w-]+)+(/\\S*)?)|([#@][\\w\\u0600-\\u06FF]+)");

    public final long selfId;
    public final Map<Long, TLRPC.User> users = new LinkedHashMap<>();
    public final Map<Long, TLRPC.Chat> channels = new LinkedHashMap<>();
    /** In pts order: the message at index i came with pts i + 1. */
    public final ArrayList<TLRPC.Message> messages = new ArrayList<>();
    public final ArrayList<TLRPC.TrendGroup> trends = new ArrayList<>();
    private final ArrayList<JSONObject> ads = new ArrayList<>();
    /** What the users have sent or forwarded, in order; Saved Messages are a user's messages to itself. */
    public final ArrayList<TLRPC.Message> sent = new ArrayList<>();
    /** The ad service's reports: ad ids shown, and ad ids whose action was taken. */
    public final ArrayList<Integer> adViews = new ArrayList<>();
    public final ArrayList<Integer> adActions = new ArrayList<>();
    private int lastSentId = 100000;
    /** File bytes by photo or document id, and chat photos by volume id. */
    private final Map<Long, byte[]> files = new HashMap<>();
    private final File folder;

    private StubData(File folder, JSONObject seed) throws IOException, JSONException {
        this.folder = folder;
        selfId = seed.getLong("self");
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = list.getJSONObject(i);
            TLRPC.User user = new TLRPC.TL_user();
            user.id = u.getLong("id");
            user.access_hash = u.getLong("access_hash");
            user.first_name = u.getString("first_name");
            user.last_name = u.optString("last_name", null);
            user.username = u.optString("username", null);
            user.phone = u.optString("phone", null);
            users.put(user.id, user);
        }
        list = seed.getJSONArray("channels");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            TLRPC.Chat chat = new TLRPC.TL_channel();
            chat.id = c.getLong("id");
            chat.access_hash = c.getLong("access_hash");
            chat.title = c.getString("title");
            chat.username = c.optString("username", null);
            chat.live_stream_msg_id = c.optInt("live_stream_msg_id");
            if (c.has("photo")) {
                chat.photo = new TLRPC.ChatPhoto();
                chat.photo.photo_id = chat.id;
                chat.photo.small = new TLRPC.FileLocation();
                chat.photo.small.volume_id = chat.id;
                chat.photo.small.local_id = 1;
                chat.photo.big = chat.photo.small;
                files.put(chat.id, readFile(c.getString("photo")));
            }
            channels.put(chat.id, chat);
        }
        JSONObject photos = seed.getJSONObject("photos");
        JSONObject documents = seed.getJSONObject("documents");
        list = seed.getJSONArray("messages");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            TLRPC.Message message = new TLRPC.TL_message();
            message.id = m.getInt("id");
            message.peer_id = new TLRPC.TL_peerChannel();
            message.peer_id.channel_id = m.getLong("channel");
            message.from_id = new TLRPC.TL_peerUser();
            message.from_id.user_id = m.getLong("from");
            message.date = m.getInt("date");
            message.views = m.optInt("views");
            message.flags |= 0x400;
            message.post = true;
            message.message = m.getString("text");
            message.entities = entities(message.message);
            if (m.has("photo")) {
                message.media = new TLRPC.TL_messageMediaPhoto();
                message.media.photo = photo(photos.getJSONObject(m.getString("photo")), message.date);
            } else if (m.has("video")) {
                message.media = new TLRPC.TL_messageMediaDocument();
                message.media.document = document(documents.getJSONObject(m.getString("video")), message.date);
            }
            messages.add(message);
        }
        list = seed.getJSONArray("trends");
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.getJSONObject(i);
            TLRPC.TrendGroup group = new TLRPC.TrendGroup();
            group.title = g.getString("title");
            JSONArray items = g.getJSONArray("trends");
            for (int j = 0; j < items.length(); j++) {
                JSONObject t = items.getJSONObject(j);
                TLRPC.Trend trend = new TLRPC.Trend();
                trend.hashtag = t.getString("hashtag");
                trend.title = t.getString("title");
                trend.subtitle = t.getString("subtitle");
                trend.first_item_title = t.getString("first_item_title");
                trend.subscribers_count = t.getInt("subscribers_count");
                trend.user = users.get(t.getLong("user"));
                group.trends.add(trend);
            }
            trends.add(group);
        }
        list = seed.getJSONArray("ads");
        for (int i = 0; i < list.length(); i++) {
            ads.add(list.getJSONObject(i));
        }
    }

    public static StubData load(File folder) throws IOException {
        try {
            String text = new String(Files.readAllBytes(new File(folder, "seed.json").toPath()), StandardCharsets.UTF_8);
            return new StubData(folder, new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private byte[] readFile(String name) throws IOException {
        return Files.readAllBytes(new File(folder, "files/" + name).toPath());
    }

    private TLRPC.Photo photo(JSONObject p, int date) throws IOException, JSONException {
        TLRPC.Photo photo = new TLRPC.TL_photo();
        photo.id = p.getLong("id");
        photo.access_hash = p.getLong("access_hash");
        photo.file_reference = ("ref" + photo.id).getBytes(StandardCharsets.UTF_8);
        photo.date = date;
        byte[] bytes = readFile(p.getString("file"));
        files.put(photo.id, bytes);
        TLRPC.PhotoSize size = new TLRPC.TL_photoSize();
        size.type = "x";
        size.location = new TLRPC.FileLocation();
        size.location.volume_id = photo.id;
        size.w = p.getInt("w");
        size.h = p.getInt("h");
        size.size = bytes.length;
        photo.sizes.add(size);
        return photo;
    }

    private TLRPC.Document document(JSONObject d, int date) throws IOException, JSONException {
        TLRPC.Document document = new TLRPC.TL_document();
        document.id = d.getLong("id");
        document.access_hash = d.getLong("access_hash");
        document.file_reference = ("ref" + document.id).getBytes(StandardCharsets.UTF_8);
        document.date = date;
        document.mime_type = d.getString("mime_type");
        document.file_name = d.getString("file");
        byte[] bytes = readFile(d.getString("file"));
        files.put(document.id, bytes);
        document.size = bytes.length;
        return document;
    }

    /** The hashtags, mentions and links in a text, as entities at their UTF-16 offsets. */
    static ArrayList<TLRPC.MessageEntity> entities(String text) {
        ArrayList<TLRPC.MessageEntity> list = new ArrayList<>();
        Matcher m = ENTITY.matcher(text);
        while (m.find()) {
            String s = m.group();
            TLRPC.MessageEntity entity = s.startsWith("#") ? new TLRPC.TL_messageEntityHashtag()
                    : s.startsWith("@") ? new TLRPC.TL_messageEntityMention() : new TLRPC.TL_messageEntityUrl();
            entity.offset = m.start();
            entity.length = s.length();
            entity.url = s;
            list.add(entity);
        }
        return list;
    }

    static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }

    public synchronized TLObject handle(long userId, TLObject request) {
        if (request instanceof TLRPC.TL_messages_searchGlobalExt) {
            return search((TLRPC.TL_messages_searchGlobalExt) request);
        } else if (request instanceof TLRPC.TL_channels_getMessages) {
            return getMessages((TLRPC.TL_channels_getMessages) request);
        } else if (request instanceof TLRPC.TL_messages_getMessagesViews) {
            return getViews((TLRPC.TL_messages_getMessagesViews) request);
        } else if (request instanceof TLRPC.TL_get_trends) {
            TLRPC.TL_updateTrends res = new TLRPC.TL_updateTrends();
            res.trendGroups.addAll(trends);
            res.date = messages.get(messages.size() - 1).date;
            return res;
        } else if (request instanceof TLRPC.TL_updates_getDifference) {
            return getDifference((TLRPC.TL_updates_getDifference) request);
        } else if (request instanceof TLRPC.TL_upload_getFile) {
            return getFile((TLRPC.TL_upload_getFile) request);
        } else if (request instanceof TLRPC.TL_GetAuthHash) {
            return authHash(userId, (TLRPC.TL_GetAuthHash) request);
        } else if (request instanceof TLRPC.TL_ads_getAdsPack) {
            return getAds((TLRPC.TL_ads_getAdsPack) request);
        } else if (request instanceof TLRPC.TL_ads_reportAdViews) {
            adViews.addAll(((TLRPC.TL_ads_reportAdViews) request).id);
            return new TLRPC.TL_ads_AdPack();
        } else if (request instanceof TLRPC.TL_ads_reportAdAction) {
            adActions.add(((TLRPC.TL_ads_reportAdAction) request).id);
            return new TLRPC.TL_ads_AdPack();
        } else if (request instanceof TLRPC.TL_messages_getHistory) {
            return getHistory(userId, (TLRPC.TL_messages_getHistory) request);
        } else if (request instanceof TLRPC.TL_messages_getDialogs) {
            return getDialogs(userId);
        } else if (request instanceof TLRPC.TL_messages_sendMessage) {
            TLRPC.TL_messages_sendMessage req = (TLRPC.TL_messages_sendMessage) request;
            return withPeers(new TLRPC.TL_messages_messages(), Arrays.asList(send(userId, req.peer, req.message, null)));
        } else if (request instanceof TLRPC.TL_messages_forwardMessages) {
            return forward(userId, (TLRPC.TL_messages_forwardMessages) request);
        } else if (request instanceof TLRPC.TL_ads_getChannelAd) {
            return getChannelAd((TLRPC.TL_ads_getChannelAd) request);
        }
        return error(400, "METHOD_NOT_SUPPORTED " + request.getClass().getSimpleName());
    }

    private static final Comparator<TLRPC.Message> NEWEST_FIRST = (a, b) -> a.date != b.date ? Integer.compare(b.date, a.date) : Integer.compare(b.id, a.id);

    /** "#tag": the messages with that hashtag; other text: the messages that hold it. Newest first, after offset_id. */
    private TLObject search(TLRPC.TL_messages_searchGlobalExt req) {
        String q = req.q == null ? "" : req.q.trim().toLowerCase(Locale.ROOT);
        ArrayList<TLRPC.Message> found = new ArrayList<>();
        for (TLRPC.Message message : messages) {
            boolean match;
            if (q.startsWith("#")) {
                match = false;
                for (TLRPC.MessageEntity entity : message.entities) {
                    match |= entity instanceof TLRPC.TL_messageEntityHashtag && entity.url.toLowerCase(Locale.ROOT).equals(q);
                }
            } else {
                match = !q.isEmpty() && message.message.toLowerCase(Locale.ROOT).contains(q);
            }
            if (match) found.add(message);
        }
        found.sort(NEWEST_FIRST);
        int start = 0;
        if (req.offset_id != 0) {
            for (int i = 0; i < found.size(); i++) {
                if (found.get(i).id == req.offset_id) start = i + 1;
            }
        }
        int limit = req.limit <= 0 ? 20 : req.limit;
        TLRPC.messages_Messages res = withPeers(new TLRPC.TL_messages_messages(), found.subList(start, Math.min(found.size(), start + limit)));
        res.count = found.size();
        return res;
    }

    private <T extends TLRPC.messages_Messages> T withPeers(T res, java.util.List<TLRPC.Message> list) {
        res.messages.addAll(list);
        for (TLRPC.Message message : list) {
            TLRPC.Chat chat = channels.get(message.peer_id.channel_id);
            if (chat != null && !res.chats.contains(chat)) res.chats.add(chat);
            TLRPC.User user = message.from_id == null ? null : users.get(message.from_id.user_id);
            if (user != null && !res.users.contains(user)) res.users.add(user);
        }
        return res;
    }

    private TLRPC.Message find(long channelId, int id) {
        for (TLRPC.Message message : messages) {
            if (message.peer_id.channel_id == channelId && message.id == id) return message;
        }
        return null;
    }

    private static TLRPC.Peer peer(TLRPC.InputPeer inputPeer) {
        TLRPC.Peer peer = inputPeer instanceof TLRPC.TL_inputPeerChannel ? new TLRPC.TL_peerChannel() : new TLRPC.TL_peerUser();
        peer.channel_id = inputPeer.channel_id;
        peer.user_id = inputPeer.user_id;
        return peer;
    }

    /** A new message from the user to the peer, kept in {@link #sent}. */
    private TLRPC.Message send(long userId, TLRPC.InputPeer to, String text, TLRPC.Message original) {
        if (users.get(userId) == null) throw new IllegalArgumentException("unknown user " + userId);
        TLRPC.Message message = new TLRPC.TL_message();
        message.id = ++lastSentId;
        message.from_id = new TLRPC.TL_peerUser();
        message.from_id.user_id = userId;
        message.peer_id = peer(to);
        message.date = (int) (System.currentTimeMillis() / 1000);
        message.message = text;
        message.entities = entities(text);
        if (original != null) {
            message.media = original.media;
            message.fwd_from = new TLRPC.TL_messageFwdHeader();
            message.fwd_from.from_id = original.peer_id;
            message.fwd_from.date = original.date;
        }
        sent.add(message);
        return message;
    }

    private TLObject forward(long userId, TLRPC.TL_messages_forwardMessages req) {
        ArrayList<TLRPC.Message> list = new ArrayList<>();
        for (int id : req.id) {
            TLRPC.Message original = find(req.from_peer.channel_id, id);
            if (original == null) return error(400, "MESSAGE_ID_INVALID");
            list.add(send(userId, req.to_peer, original.message, original));
        }
        return withPeers(new TLRPC.TL_messages_messages(), list);
    }

    /** The channels, newest message first, then the other users and the user itself (Saved Messages). */
    private TLObject getDialogs(long userId) {
        TLRPC.TL_messages_dialogs res = new TLRPC.TL_messages_dialogs();
        ArrayList<TLRPC.Message> tops = new ArrayList<>();
        for (TLRPC.Chat chat : channels.values()) {
            TLRPC.Message top = null;
            for (TLRPC.Message message : messages) {
                if (message.peer_id.channel_id == chat.id && (top == null || NEWEST_FIRST.compare(message, top) < 0)) top = message;
            }
            if (top != null) tops.add(top);
        }
        tops.sort(NEWEST_FIRST);
        withPeers(res, tops);
        for (TLRPC.Message top : tops) {
            TLRPC.Dialog dialog = new TLRPC.TL_dialog();
            dialog.peer = top.peer_id;
            dialog.top_message = top.id;
            res.dialogs.add(dialog);
        }
        for (TLRPC.User user : users.values()) {
            TLRPC.Dialog dialog = new TLRPC.TL_dialog();
            dialog.peer = new TLRPC.TL_peerUser();
            dialog.peer.user_id = user.id;
            res.dialogs.add(dialog);
            if (!res.users.contains(user)) res.users.add(user);
        }
        return res;
    }

    /** A channel's messages, or those between the user and another (or itself), newest first. */
    private TLObject getHistory(long userId, TLRPC.TL_messages_getHistory req) {
        ArrayList<TLRPC.Message> list = new ArrayList<>();
        for (TLRPC.Message message : messages) {
            if (req.peer.channel_id != 0 && message.peer_id.channel_id == req.peer.channel_id) list.add(message);
        }
        for (TLRPC.Message message : sent) {
            long from = message.from_id.user_id, to = message.peer_id.user_id;
            if (req.peer.user_id != 0 && (from == userId && to == req.peer.user_id || from == req.peer.user_id && to == userId)) list.add(message);
        }
        list.sort(NEWEST_FIRST);
        int start = 0;
        for (int i = 0; req.offset_id != 0 && i < list.size(); i++) {
            if (list.get(i).id == req.offset_id) start = i + 1;
        }
        int limit = req.limit <= 0 ? 50 : req.limit;
        return withPeers(new TLRPC.TL_messages_messages(), list.subList(start, Math.min(list.size(), start + limit)));
    }

    private TLObject getMessages(TLRPC.TL_channels_getMessages req) {
        ArrayList<TLRPC.Message> list = new ArrayList<>();
        for (int id : req.id) {
            TLRPC.Message message = find(req.channel.channel_id, id);
            if (message == null) {
                message = new TLRPC.TL_messageEmpty();
                message.id = id;
            }
            list.add(message);
        }
        TLRPC.TL_messages_messages res = new TLRPC.TL_messages_messages();
        for (TLRPC.Message message : list) {
            if (message instanceof TLRPC.TL_messageEmpty) res.messages.add(message);
            else withPeers(res, Arrays.asList(message));
        }
        return res;
    }

    private TLObject getViews(TLRPC.TL_messages_getMessagesViews req) {
        TLRPC.TL_messages_messageViews res = new TLRPC.TL_messages_messageViews();
        for (int id : req.id) {
            TLRPC.Message message = find(req.peer.channel_id, id);
            TLRPC.TL_messageViews views = new TLRPC.TL_messageViews();
            if (message != null) {
                if (req.increment) message.views++;
                views.views = message.views;
            }
            res.views.add(views);
        }
        return res;
    }

    private TLObject getDifference(TLRPC.TL_updates_getDifference req) {
        TLRPC.TL_updates_state state = new TLRPC.TL_updates_state();
        state.pts = messages.size();
        state.date = messages.get(messages.size() - 1).date;
        if (req.pts >= state.pts) {
            TLRPC.TL_updates_differenceEmpty res = new TLRPC.TL_updates_differenceEmpty();
            res.date = state.date;
            return res;
        }
        TLRPC.TL_updates_difference res = withPeers(new TLRPC.TL_updates_difference(), messages.subList(Math.max(req.pts, 0), messages.size()));
        res.state = state;
        res.date = state.date;
        return res;
    }

    private <T extends TLRPC.updates_Difference> T withPeers(T res, java.util.List<TLRPC.Message> list) {
        TLRPC.TL_messages_messages peers = withPeers(new TLRPC.TL_messages_messages(), list);
        res.new_messages.addAll(peers.messages);
        res.chats.addAll(peers.chats);
        res.users.addAll(peers.users);
        return res;
    }

    private TLObject getFile(TLRPC.TL_upload_getFile req) {
        byte[] bytes = req.location instanceof TLRPC.TL_inputChatPhotoFileLocation
                ? files.get(((TLRPC.TL_inputChatPhotoFileLocation) req.location).volume_id)
                : files.get(req.location.id);
        if (bytes == null || req.offset < 0 || req.limit <= 0) {
            return error(400, "LOCATION_INVALID");
        }
        int from = (int) Math.min(req.offset, bytes.length);
        TLRPC.TL_upload_file res = new TLRPC.TL_upload_file();
        res.bytes = Arrays.copyOfRange(bytes, from, (int) Math.min(bytes.length, (long) from + req.limit));
        return res;
    }

    /** The web pages' auth-hash service: a hash of the user and the kind of page asked for. */
    private TLObject authHash(long userId, TLRPC.TL_GetAuthHash req) {
        if (userId == 0) return error(401, "AUTH_KEY_UNREGISTERED");
        String kind = req.location.getClass().getSimpleName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((userId + ":" + kind).getBytes(StandardCharsets.UTF_8));
            TLRPC.TL_UserPayHash res = new TLRPC.TL_UserPayHash();
            res.hash = Base64.getEncoder().encodeToString(Arrays.copyOf(digest, 16));
            return res;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ad service: the seed's ads for the asked location ("trends", or "map" with its link). */
    private TLObject getAds(TLRPC.TL_ads_getAdsPack req) {
        String where = req.location instanceof TLRPC.TL_ads_inputAdsLocationMap ? "map" : "trends";
        TLRPC.TL_ads_AdPack res = new TLRPC.TL_ads_AdPack();
        res.title = "Sponsored";
        try {
            for (JSONObject a : ads) {
                if (where.equals(a.getString("location"))) res.ads.add(ad(a));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        if (res.ads.isEmpty()) res.ads.add(new TLRPC.TL_ads_emptyAd());
        return res;
    }

    /** The ad service's one ad for a chat: the seed's "channel" ad whose "peer" is that channel, else the one with none. */
    private TLObject getChannelAd(TLRPC.TL_ads_getChannelAd req) {
        TLRPC.TL_ads_AdPack res = new TLRPC.TL_ads_AdPack();
        res.title = "Sponsored";
        try {
            JSONObject found = null;
            for (JSONObject a : ads) {
                if ("channel".equals(a.getString("location")) && (a.has("peer") ? a.getLong("peer") == req.peer.channel_id : found == null)) found = a;
            }
            res.ads.add(found == null ? new TLRPC.TL_ads_emptyAd() : ad(found));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return res;
    }

    TLRPC.Ads_Ad ad(JSONObject a) throws IOException, JSONException {
        TLRPC.Ads_Ad ad = new TLRPC.TL_ads_simpleAd();
        ad.id = a.getInt("id");
        ad.title = a.getString("title");
        ad.ttl = a.optInt("ttl");
        ad.idel_time = a.optInt("idel_time");
        if (a.has("photo")) {
            TLRPC.PhotoSize size = new TLRPC.TL_photoSize();
            size.type = "x";
            size.location = new TLRPC.FileLocation();
            size.location.volume_id = ad.id;
            size.location.local_id = 9;
            size.bytes = readFile(a.getString("photo"));
            size.size = size.bytes.length;
            size.w = ByteBuffer.wrap(size.bytes, 16, 4).getInt();
            size.h = ByteBuffer.wrap(size.bytes, 20, 4).getInt();
            ad.photos.add(size);
        }
        if (a.has("map_link")) {
            TLRPC.TL_ads_MapAction action = new TLRPC.TL_ads_MapAction();
            action.link = a.getString("map_link");
            ad.action = action;
        }
        return ad;
    }
}
