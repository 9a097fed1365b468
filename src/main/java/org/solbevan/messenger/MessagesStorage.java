package org.solbevan.messenger;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An account's local database: users, chats, messages and the update state, written on its own thread. */
public class MessagesStorage {

    private static final MessagesStorage[] instances = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    private final Context context;
    private final ExecutorService storageQueue = Executors.newSingleThreadExecutor();
    private final SQLiteDatabase database;

    /** One storage per account of the running application. */
    public static MessagesStorage getInstance(int account) {
        synchronized (instances) {
            MessagesStorage storage = instances[account];
            if (storage == null || storage.context != ApplicationLoader.applicationContext) {
                instances[account] = storage = new MessagesStorage(account);
            }
            return storage;
        }
    }

    private MessagesStorage(int account) {
        context = ApplicationLoader.applicationContext;
        database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("cache" + account + ".db").getPath(), null);
        database.execSQL("CREATE TABLE IF NOT EXISTS users(uid INTEGER PRIMARY KEY, data BLOB)");
        database.execSQL("CREATE TABLE IF NOT EXISTS chats(uid INTEGER PRIMARY KEY, data BLOB)");
    }

    static byte[] serialize(TLObject object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void putObject(String table, long uid, TLObject object) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("data", serialize(object));
        database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        Runnable write = () -> {
            if (withTransaction) database.beginTransaction();
            try {
                if (users != null) {
                    for (TLRPC.User user : users) putObject("users", user.id, user);
                }
                if (chats != null) {
                    for (TLRPC.Chat chat : chats) putObject("chats", chat.id, chat);
                }
                if (withTransaction) database.setTransactionSuccessful();
            } finally {
                if (withTransaction) database.endTransaction();
            }
        };
        if (useQueue) {
            storageQueue.execute(write);
        } else {
            write.run();
        }
    }
}
