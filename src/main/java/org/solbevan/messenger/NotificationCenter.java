/*
 * A per-account event bus: events are ints, observers register for one id at a time, and a post
 * from any thread is delivered on the main thread to that id's observers. The global instance is
 * kept under key -1, outside the account indexes.
 */
package org.solbevan.messenger;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {

    /**
     * Starts at 1 so no event is 0; ids follow declaration order, so didUpdateConnectionState is 1
     * and fileLoaded is 5.
     */
    private static int totalEvents = 1;
    public static final int didUpdateConnectionState = totalEvents++;
    public static final int didUpdateMessagesViews = totalEvents++;
    public static final int liveChatsNeedReload = totalEvents++;
    public static final int dialogsNeedReload = totalEvents++;
    public static final int fileLoaded = totalEvents++;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    private static final int GLOBAL = -1;
    /**
     * Account index, or -1 for the global instance, to its center.
     */
    private static final SparseArray<NotificationCenter> instances = new SparseArray<>();

    private final int currentAccount;
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    private NotificationCenter(int account) {
        currentAccount = account;
    }

    /**
     * Static synchronization makes two threads asking for the same key get the same center.
     */
    public static synchronized NotificationCenter getInstance(int account) {
        NotificationCenter center = instances.get(account);
        if (center == null) {
            center = new NotificationCenter(account);
            instances.put(account, center);
        }
        return center;
    }

    public static NotificationCenter getGlobalInstance() {
        return getInstance(GLOBAL);
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            observers.put(id, list = new ArrayList<>());
        }
        // An observer added twice for one id is still called once per post.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Delivers on the UI thread, to a copy of the observers so that one may remove itself. */
    public void postNotificationName(int id, Object... args) {
        // Off the main thread the post re-sends itself with the same arguments and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(() -> postNotificationName(id, args));
            return;
        }
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) return;
        for (NotificationCenterDelegate observer : new ArrayList<>(list)) {
            // Observers get the center's account, -1 for the global instance.
            observer.didReceivedNotification(id, currentAccount, args);
        }
    }
}
