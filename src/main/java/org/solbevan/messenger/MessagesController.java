/*
 * Keeps one account's users, chats and dialog top messages in memory, filled from server replies
 * that ConnectionsManager hands back on the UI thread. loadDialogs and backgroundGetDifference put
 * each reply's users and chats into the maps and pass the same lists to MessagesStorage to write
 * on its queue. Listeners learn of new data through NotificationCenter events. getInputPeer reads
 * access hashes from the maps, so a user or chat must be put before it can be addressed with its
 * hash. Message views are collected in a queue and sent in one burst by a delayed runnable.
 */
package org.solbevan.messenger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseIntArray;

import androidx.collection.LongSparseArray;

import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;

/** An account's chats, users and live streams as the server last gave them, and the account's settings. */
public class MessagesController {

    /**
     * One slot per account index, so an account index must lie in 0 to MAX_ACCOUNT_COUNT - 1.
     */
    private static final MessagesController[] instances = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final android.content.Context context;
    private final ConcurrentHashMap<Long, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    /**
     * Keyed by message id alone; getDialogMessage looks a dialog's top_message up here.
     */
    private final ConcurrentHashMap<Integer, TLRPC.Message> dialogMessages = new ConcurrentHashMap<>();

    /**
     * Replaced as a whole by each loadDialogs reply, never merged.
     */
    public final ArrayList<TLRPC.Dialog> dialogs = new ArrayList<>();
    public boolean dialogsLoaded;
    /**
     * Token of the getDialogs request in flight, 0 when none; tokens start at 1, so 0 never names
     * a real request.
     */
    private int loadDialogsReqId;
    /** The channels that stream live now, by id. */
    public final ConcurrentHashMap<Long, TLRPC.Chat> livechats = new ConcurrentHashMap<>();
    /** The public channels among the chats, sent with the Explore page's auth hash once a day. */
    public final ArrayList<Long> dialogsPublicChannelsOnly = new ArrayList<>();

    /**
     * Read once from the account's main settings when the controller is built.
     */
    public String mapHostUrl;
    public boolean showNewTrend;
    public long lastIdsSentTimestamp;
    /** The user's own live stream: its chat and message; 0 when there is none. */
    public long liveDialogId;
    public int liveDialogMsgId;

    /** One controller per account of the running application. */
    public static MessagesController getInstance(int account) {
        synchronized (instances) {
            MessagesController controller = instances[account];
            // A controller built under another application context is replaced, so the new one
            // starts with empty maps.
            if (controller == null || controller.context != ApplicationLoader.applicationContext) {
                instances[account] = controller = new MessagesController(account);
            }
            return controller;
        }
    }

    private MessagesController(int account) {
        currentAccount = account;
        context = ApplicationLoader.applicationContext;
        // Each account has its own file, "mainconfig" followed by the account index.
        SharedPreferences preferences = getMainSettings(account);
        // Used when the setting was never written.
        mapHostUrl = preferences.getString("mapHostUrl", "http://127.0.0.1:25481/");
        showNewTrend = preferences.getBoolean("showNewTrend", false);
        lastIdsSentTimestamp = preferences.getLong("lastIdsSentTimestamp", 0);
    }

    public static SharedPreferences getMainSettings(int account) {
        // Mode 0 is Context.MODE_PRIVATE.
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig" + account, 0);
    }

    public void updateLastIdsSentTimestamp(long time) {
        lastIdsSentTimestamp = time;
        // The field changes at once; apply() writes the file in the background.
        getMainSettings(currentAccount).edit().putLong("lastIdsSentTimestamp", time).apply();
    }

    public static SharedPreferences getNotificationsSettings(int account) {
        return ApplicationLoader.applicationContext.getSharedPreferences("Notifications" + account, 0);
    }

    /** Asks for what has come since the given state, stores it and the new state, then opens the latch (also on error). */
    public void backgroundGetDifference(int pts, int date, int qts, CountDownLatch latch) {
        TLRPC.TL_updates_getDifference req = new TLRPC.TL_updates_getDifference();
        req.pts = pts;
        req.date = date;
        req.qts = qts;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // A null response on error, or any other reply type, opens the latch without saving
            // anything, so the stored state stays as it was.
            if (!(response instanceof TLRPC.TL_updates_difference)) {
                latch.countDown();
                return;
            }
            TLRPC.TL_updates_difference res = (TLRPC.TL_updates_difference) response;
            // The memory maps are filled first; the storage calls below only queue their writes.
            putUsers(res.users, false);
            putChats(res.chats, false);
            MessagesStorage storage = MessagesStorage.getInstance(currentAccount);
            storage.putUsersAndChats(res.users, res.chats, true, true);
            storage.putMessages(res.new_messages);
            // Also sets the storage's in-memory pts, date and qts at once, before its row is
            // written.
            storage.saveDiffParams(res.state.pts, res.state.date, res.state.qts);
            // The single-thread storage queue runs this after the user, chat, message and state
            // writes queued above, so a waiter wakes only once they are done.
            storage.getStorageQueue().execute(latch::countDown);
        });
    }

    /**
     * A null list does nothing; a user with an id already present replaces the older one.
     */
    public void putUsers(ArrayList<TLRPC.User> list, boolean fromCache) {
        if (list == null) return;
        for (TLRPC.User user : list) {
            users.put(user.id, user);
        }
    }

    public void putChats(ArrayList<TLRPC.Chat> list, boolean fromCache) {
        if (list == null) return;
        for (TLRPC.Chat chat : list) {
            chats.put(chat.id, chat);
        }
    }

    /**
     * Takes a Long so a null id gives null; ConcurrentHashMap.get would throw on a null key.
     */
    public TLRPC.User getUser(Long id) {
        return id == null ? null : users.get(id);
    }

    public TLRPC.Chat getChat(Long id) {
        return id == null ? null : chats.get(id);
    }

    /** A dialog id (a user's id, or a channel's id negated) as the server takes it. */
    public TLRPC.InputPeer getInputPeer(long dialogId) {
        TLRPC.InputPeer peer;
        // A negative id is a channel: -1234 gives channel_id 1234. Zero and positive ids are
        // users. An unknown peer gets access_hash 0.
        if (dialogId < 0) {
            peer = new TLRPC.TL_inputPeerChannel();
            peer.channel_id = -dialogId;
            TLRPC.Chat chat = getChat(-dialogId);
            peer.access_hash = chat == null ? 0 : chat.access_hash;
        } else {
            peer = new TLRPC.TL_inputPeerUser();
            peer.user_id = dialogId;
            TLRPC.User user = getUser(dialogId);
            peer.access_hash = user == null ? 0 : user.access_hash;
        }
        return peer;
    }

    public TLRPC.Message getDialogMessage(TLRPC.Dialog dialog) {
        // Null when the dialog's top message was not among the loaded messages.
        return dialogMessages.get(dialog.top_message);
    }

    /**
     * Asks the server for the chats; with them come the live streams and the public channels.
     * Observers hear dialogsNeedReload and liveChatsNeedReload.
     */
    public void loadDialogs() {
        // A call while a load is pending is ignored, not queued.
        if (loadDialogsReqId != 0) return;
        TLRPC.TL_messages_getDialogs req = new TLRPC.TL_messages_getDialogs();
        // At most 100 dialogs are asked for; there is no paging.
        req.limit = 100;
        loadDialogsReqId = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // Cleared before the type check so that a failed load still lets the next call go out.
            loadDialogsReqId = 0;
            if (!(response instanceof TLRPC.TL_messages_dialogs)) return;
            TLRPC.TL_messages_dialogs res = (TLRPC.TL_messages_dialogs) response;
            putUsers(res.users, false);
            putChats(res.chats, false);
            MessagesStorage.getInstance(currentAccount).putUsersAndChats(res.users, res.chats, true, true);
            for (TLRPC.Message message : res.messages) {
                dialogMessages.put(message.id, message);
            }
            dialogs.clear();
            dialogs.addAll(res.dialogs);
            dialogsLoaded = true;
            // Both lists are rebuilt only from this reply's chats; chats known from elsewhere are
            // not counted.
            livechats.clear();
            dialogsPublicChannelsOnly.clear();
            for (TLRPC.Chat chat : res.chats) {
                // A chat is live when live_stream_msg_id is non-zero, and public when it has any
                // username, even an empty one.
                if (chat.live_stream_msg_id != 0) livechats.put(chat.id, chat);
                if (chat.username != null) dialogsPublicChannelsOnly.add(chat.id);
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.liveChatsNeedReload);
        });
    }

    /** Whether the chat or user of a chat screen's arguments is known, so that it can open. */
    public boolean checkCanOpenChat(Bundle args, BaseFragment fragment) {
        // chat_id wins when both keys are present; a bundle with neither gives false.
        if (args.containsKey("chat_id")) return getChat(args.getLong("chat_id")) != null;
        return args.containsKey("user_id") && getUser(args.getLong("user_id")) != null;
    }

    /** Reports that an ad was shown at the location. */
    public void addToAdViewsQueue(int adId, TLRPC.InputAdsLocation location) {
        // Sent at once, one ad id per request, with no delegate, so the reply and any error are
        // dropped.
        TLRPC.TL_ads_reportAdViews req = new TLRPC.TL_ads_reportAdViews();
        req.location = location;
        req.id.add(adId);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
    }

    /** Reports that an ad's action was taken at the location. */
    public void addToAdActionsQueue(int adId, TLRPC.InputAdsLocation location) {
        TLRPC.TL_ads_reportAdAction req = new TLRPC.TL_ads_reportAdAction();
        req.location = location;
        req.id = adId;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
    }

    /**
     * Channel id to the distinct message ids seen since the last send; sendViewsQueue empties it
     * on the UI thread.
     */
    private final HashMap<Long, ArrayList<Integer>> viewsQueue = new HashMap<>();
    /**
     * Kept in one field so the same Runnable can be cancelled and posted again.
     */
    private final Runnable sendViewsQueue = this::sendViewsQueue;

    /** Counts a view of a channel's message; the queued ones go to the server together, soon after. */
    public void addToViewsQueue(MessageObject messageObject, int count) {
        // Messages with no peer or outside a channel are not counted.
        long channelId = messageObject.messageOwner.peer_id == null ? 0 : messageObject.messageOwner.peer_id.channel_id;
        if (channelId == 0) return;
        ArrayList<Integer> ids = viewsQueue.get(channelId);
        if (ids == null) viewsQueue.put(channelId, ids = new ArrayList<>());
        // A message already queued is not added twice.
        if (!ids.contains(messageObject.getId())) ids.add(messageObject.getId());
        // Each new view pushes the send 300 ms later, so views arriving less than 300 ms apart all
        // go out together once they stop.
        AndroidUtilities.cancelRunOnUIThread(sendViewsQueue);
        AndroidUtilities.runOnUIThread(sendViewsQueue, 300);
    }

    /** Asks for the queued views; the new counts go out as didUpdateMessagesViews (dialog id, message id, views). */
    private void sendViewsQueue() {
        for (java.util.Map.Entry<Long, ArrayList<Integer>> entry : viewsQueue.entrySet()) {
            // Turned back into a dialog id so getInputPeer takes the channel branch: key 1234
            // gives -1234.
            long dialogId = -entry.getKey();
            TLRPC.TL_messages_getMessagesViews req = new TLRPC.TL_messages_getMessagesViews();
            req.peer = getInputPeer(dialogId);
            // The queued list itself becomes the request's id list; the clear below drops only the
            // map entry, so later views start a new list.
            req.id = entry.getValue();
            req.increment = true;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                if (!(response instanceof TLRPC.TL_messages_messageViews)) return;
                TLRPC.TL_messages_messageViews res = (TLRPC.TL_messages_messageViews) response;
                SparseIntArray views = new SparseIntArray();
                // Views are matched to ids by position and stop at the shorter list: ids [5, 7]
                // with one count give a count for 5 only.
                for (int a = 0; a < res.views.size() && a < req.id.size(); a++) {
                    views.put(req.id.get(a), res.views.get(a).views);
                }
                LongSparseArray<SparseIntArray> array = new LongSparseArray<>();
                // The event is keyed by the negative dialog id.
                array.put(dialogId, views);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didUpdateMessagesViews, array);
            });
        }
        // Cleared once every request is handed out; a request that fails is not queued again.
        viewsQueue.clear();
    }

    /** Asks the ad service for one ad for the peer; the callback gets it (null for none) and the line shown under its title. */
    public int internalChannelAd(int adFlag, TLRPC.InputPeer peer, BiConsumer<TLRPC.Ads_Ad, String> callback) {
        // The returned token lets the caller cancel; a cancelled request's callback never runs.
        TLRPC.TL_ads_getChannelAd req = new TLRPC.TL_ads_getChannelAd();
        req.flags = adFlag;
        req.peer = peer;
        return ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // On error or any other reply type the callback is never called.
            if (!(response instanceof TLRPC.TL_ads_AdPack)) return;
            TLRPC.TL_ads_AdPack res = (TLRPC.TL_ads_AdPack) response;
            // Only the first ad is used; an empty list or an empty-ad entry gives null.
            TLRPC.Ads_Ad ad = res.ads.isEmpty() || res.ads.get(0) instanceof TLRPC.TL_ads_emptyAd ? null : res.ads.get(0);
            callback.accept(ad, res.title);
        });
    }

    /** The full info of a chat that the account knows; null for an unknown chat. */
    public TLRPC.ChatFull getChatFull(long chatId) {
        TLRPC.Chat chat = getChat(chatId);
        if (chat == null) return null;
        // A new object each call with only the id filled; other fields keep their defaults.
        TLRPC.ChatFull full = new TLRPC.ChatFull();
        full.id = chat.id;
        return full;
    }
}
