/*
 * Runs ChatActivity.runStorageTask on whatever thread executes it, with a MessagesStorage, a long
 * id and a CountDownLatch fixed at construction. Because the latch instance is shared, a thread
 * that holds it can wait while the task runs elsewhere.
 */
package org.solbevan.ui;

import java.util.concurrent.CountDownLatch;

import org.solbevan.messenger.MessagesStorage;

// Runnable that passes the captured storage, id and latch on to ChatActivity
public final class ChatActivityStorageTask implements Runnable {
    public final ChatActivity activity;
    public final CountDownLatch latch;
    public final long id;
    public final MessagesStorage storage;

    /**
     * storage, id and latch are fixed at construction. Each run forwards this same latch instance,
     * so threads waiting on it see whatever ChatActivity does with it.
     */
    public ChatActivityStorageTask(ChatActivity activity, MessagesStorage storage, long id, CountDownLatch latch) {
        this.activity = activity;
        this.storage = storage;
        this.id = id;
        this.latch = latch;
    }

    @Override
    public final void run() {
        ChatActivity.runStorageTask(this.activity, this.storage, this.id, this.latch);
    }
}
