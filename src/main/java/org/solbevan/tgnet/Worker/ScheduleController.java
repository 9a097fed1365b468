/*
 * Keeps one lazily created scheduler per account that arms or clears background catch-up sync
 * through scheduleGetDifference. When the interface is in the foreground, the method cancels both
 * the alarm and the periodic WorkManager job. While the interface is paused, it sets a wakeup
 * alarm two seconds ahead if the service setting is enabled and the client is activated. That
 * alarm fires GetDifferenceAlarmReceiver, which then enqueues the periodic job. A per-account
 * action and request code keep each account's PendingIntent distinct.
 */
package org.solbevan.tgnet.Worker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import androidx.work.WorkManager;

import org.solbevan.messenger.ApplicationLoader;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.UserConfig;

public class ScheduleController {

    /**
     * Delay from the call until the alarm fires, on the elapsed-realtime clock.
     */
    private static final long DEFAULT_DELAY_MS = 2000L;
    /**
     * Indexed by account, so getInstance throws ArrayIndexOutOfBoundsException for any account
     * outside 0 to MAX_ACCOUNT_COUNT-1.
     */
    private static final ScheduleController[] INSTANCES = new ScheduleController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static ScheduleController getInstance(int account) {
        // The unlocked read is a fast path, and the second read under the lock ensures that
        // threads racing on a new account end up sharing one instance.
        ScheduleController instance = INSTANCES[account];
        if (instance == null) {
            synchronized (ScheduleController.class) {
                instance = INSTANCES[account];
                if (instance == null) {
                    instance = new ScheduleController(account);
                    INSTANCES[account] = instance;
                }
            }
        }
        return instance;
    }

    private ScheduleController(int account) {
        currentAccount = account;
    }

    /**
     * Synchronized per instance so that concurrent calls for the same account do not interleave
     * their cancel and set steps.
     */
    public synchronized void scheduleGetDifference() {
        Context context = ApplicationLoader.applicationContext;
        if (context == null) {
            FileLog.w("GetDifference: application context is unavailable");
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            FileLog.w("GetDifference: alarm manager is unavailable");
            return;
        }

        // Must match the unique work name used by GetDifferenceAlarmReceiver, or the cancels below
        // would miss the job.
        String workerTag = "difference_worker_" + currentAccount;
        // The account-specific action, together with the account used as request code, gives each
        // account its own PendingIntent, so scheduling one account never replaces another's alarm.
        Intent alarmIntent = new Intent(context, GetDifferenceAlarmReceiver.class)
                .setAction("org.solbevan.tgnet.ACTION_SCHEDULE_GET_DIFFERENCE." + currentAccount)
                .putExtra("currentAccount", currentAccount);

        try {
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
            // FLAG_IMMUTABLE satisfies the mutability flag that Android 12 and later require.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    currentAccount,
                    alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            long triggerAt = SystemClock.elapsedRealtime() + DEFAULT_DELAY_MS;

            // In the foreground, both the pending alarm and the periodic job are removed.
            if (!ApplicationLoader.mainInterfacePaused) {
                alarmManager.cancel(pendingIntent);
                WorkManager.getInstance(context).cancelUniqueWork(workerTag);
                return;
            }

            SharedPreferences prefs = MessagesController.getNotificationsSettings(currentAccount);
            // The pushService notification setting wins when present; otherwise keepAliveService
            // from the main settings is used, and both default to enabled.
            boolean serviceEnabled = prefs.contains("pushService")
                    ? prefs.getBoolean("pushService", true)
                    : MessagesController.getMainSettings(currentAccount).getBoolean("keepAliveService", true);

            // Clearing the alarm first means each call replaces any earlier one, so at most one
            // alarm is pending per account.
            alarmManager.cancel(pendingIntent);
            UserConfig.getInstance(currentAccount).loadConfig();
            if (serviceEnabled && UserConfig.getInstance(currentAccount).isClientActivated()) {
                // From Android 12 the exact-alarm permission may be unavailable, so the code falls
                // back to an inexact alarm that is allowed while idle. Android 6 to 11 use the
                // exact idle-allowed call, and older versions use setExact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
                    } else {
                        FileLog.w("GetDifference: exact alarm permission is unavailable, using inexact alarm");
                        alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
                } else {
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
                }
            } else if (!serviceEnabled) {
                alarmManager.cancel(pendingIntent);
                WorkManager.getInstance(context).cancelUniqueWork(workerTag);
            }
        } catch (SecurityException e) {
            // Both catch blocks log without rethrowing, so a failure leaves this account without a
            // pending alarm.
            FileLog.e("GetDifference: PendingIntent limit reached", e);
        } catch (Exception e) {
            FileLog.e("GetDifference: failed to schedule background sync", e);
        }
    }
}
