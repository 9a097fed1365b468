package org.solbevan.messenger;

import android.content.SharedPreferences;

import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** An account's users and chats as the server last gave them, and the account's settings. */
public class MessagesController {

    private static final MessagesController[] instances = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final ConcurrentHashMap<Long, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, TLRPC.Chat> chats = new ConcurrentHashMap<>();

    public static MessagesController getInstance(int account) {
        synchronized (instances) {
            if (instances[account] == null) {
                instances[account] = new MessagesController(account);
            }
            return instances[account];
        }
    }

    private MessagesController(int account) {
        currentAccount = account;
    }

    public static SharedPreferences getMainSettings(int account) {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig" + account, 0);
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
            if (!(response instanceof TLRPC.TL_updates_difference)) {
                latch.countDown();
                return;
            }
            TLRPC.TL_updates_difference res = (TLRPC.TL_updates_difference) response;
            putUsers(res.users, false);
            putChats(res.chats, false);
            MessagesStorage storage = MessagesStorage.getInstance(currentAccount);
            storage.putUsersAndChats(res.users, res.chats, true, true);
            storage.putMessages(res.new_messages);
            storage.saveDiffParams(res.state.pts, res.state.date, res.state.qts);
            storage.getStorageQueue().execute(latch::countDown);
        });
    }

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

    public TLRPC.User getUser(Long id) {
        return id == null ? null : users.get(id);
    }

    public TLRPC.Chat getChat(Long id) {
        return id == null ? null : chats.get(id);
    }
}
