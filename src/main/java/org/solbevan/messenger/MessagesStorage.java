/*
 * Opens one SQLite file per account with tables for users, chats, messages and one row of update
 * state, and reads that state into fields when it is built. Writes run in order on one
 * single-thread executor, so a task queued after earlier writes runs only once they finish;
 * MessagesController uses this to open a latch after its writes. Rows hold Java-serialized objects
 * keyed by id and are replaced on conflict, so writing the same id again overwrites the row. The
 * pts, date and qts getters return the fields, which saveDiffParams sets before its row is
 * written.
 */
package org.solbevan.messenger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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

    /**
     * One slot per account index in 0 to MAX_ACCOUNT_COUNT - 1.
     */
    private static final MessagesStorage[] instances = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final Context context;
    /**
     * One thread, so queued writes never overlap and run in the order they were queued.
     */
    private final ExecutorService storageQueue = Executors.newSingleThreadExecutor();
    private final SQLiteDatabase database;
    /**
     * Zero on a fresh database, where params has no row.
     */
    private int lastPtsValue;
    private int lastDateValue;
    private int lastQtsValue;

    /** One storage per account of the running application. */
    public static MessagesStorage getInstance(int account) {
        synchronized (instances) {
            MessagesStorage storage = instances[account];
            // A storage built under another application context is replaced by one that opens the
            // file again.
            if (storage == null || storage.context != ApplicationLoader.applicationContext) {
                instances[account] = storage = new MessagesStorage(account);
            }
            return storage;
        }
    }

    private MessagesStorage(int account) {
        currentAccount = account;
        context = ApplicationLoader.applicationContext;
        // The file is "cache" followed by the account index, in the app's database folder.
        database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("cache" + account + ".db").getPath(), null);
        database.execSQL("CREATE TABLE IF NOT EXISTS users(uid INTEGER PRIMARY KEY, data BLOB)");
        database.execSQL("CREATE TABLE IF NOT EXISTS chats(uid INTEGER PRIMARY KEY, data BLOB)");
        // Keyed by message id and dialog id together, so the same message id in two dialogs gives
        // two rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS messages(mid INTEGER, uid INTEGER, date INTEGER, data BLOB, PRIMARY KEY(mid, uid))");
        database.execSQL("CREATE TABLE IF NOT EXISTS params(id INTEGER PRIMARY KEY, pts INTEGER, date INTEGER, qts INTEGER)");
        try (Cursor cursor = database.rawQuery("SELECT pts, date, qts FROM params", null)) {
            // Only the first row is read; with no row the three values stay 0.
            if (cursor.moveToFirst()) {
                lastPtsValue = cursor.getInt(0);
                lastDateValue = cursor.getInt(1);
                lastQtsValue = cursor.getInt(2);
            }
        }
    }

    public ExecutorService getStorageQueue() {
        return storageQueue;
    }

    public int getLastPtsValue() {
        return lastPtsValue;
    }

    public int getLastDateValue() {
        return lastDateValue;
    }

    public int getLastQtsValue() {
        return lastQtsValue;
    }

    /** The update state that the next difference starts from. */
    public void saveDiffParams(int pts, int date, int qts) {
        // Callers on any thread see the new values at once; the row is written later on the queue.
        lastPtsValue = pts;
        lastDateValue = date;
        lastQtsValue = qts;
        storageQueue.execute(() -> {
            ContentValues values = new ContentValues();
            // A fixed id 1 with replace-on-conflict keeps params at one row.
            values.put("id", 1);
            values.put("pts", pts);
            values.put("date", date);
            values.put("qts", qts);
            database.insertWithOnConflict("params", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    public void putMessages(ArrayList<TLRPC.Message> messages) {
        storageQueue.execute(() -> {
            // The batch goes in one transaction; if a row throws, setTransactionSuccessful is
            // skipped and endTransaction rolls the whole batch back.
            database.beginTransaction();
            try {
                for (TLRPC.Message message : messages) {
                    ContentValues values = new ContentValues();
                    values.put("mid", message.id);
                    // Stored under the dialog id that MessageObject derives for the message.
                    values.put("uid", new MessageObject(currentAccount, message, false, false).getDialogId());
                    values.put("date", message.date);
                    values.put("data", serialize(message));
                    database.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        });
    }

    /**
     * Java serialization needs the object's classes to be Serializable; NotSerializableException
     * is an IOException and ends up wrapped below.
     */
    static byte[] serialize(TLObject object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            // Wrapped unchecked so that callers inside Runnables need not catch it.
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
            // Without a transaction each row is committed alone, so a failure keeps the rows
            // written before it.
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
        // Without the queue the writes run on the caller's thread and are done when this returns.
        if (useQueue) {
            storageQueue.execute(write);
        } else {
            write.run();
        }
    }
}
