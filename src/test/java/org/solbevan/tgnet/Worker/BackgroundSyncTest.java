/*
 * Checks background sync for one account while the app is paused. Pausing schedules an exact
 * elapsed-realtime wakeup alarm, firing that alarm enqueues the unique work named
 * difference_worker_0, and resuming cancels both. The worker tests build GetDifferenceWorker
 * directly with TestWorkerBuilder and a thread-per-command executor, passing the account index as
 * input data. They then check the returned Result together with what the worker wrote: the stored
 * pts value, and the mid column of the messages table in cache0.db.
 */
package org.solbevan.tgnet.Worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.solbevan.LaunchedApp;
import org.solbevan.messenger.ApplicationLoader;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.MessagesStorage;
import org.solbevan.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest extends LaunchedApp {

    private static Context context() {
        return ApplicationLoader.applicationContext;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Blocks on the WorkManager future. The list has one entry per request under that unique name,
     * so an empty list means nothing was ever enqueued.
     */
    private List<WorkInfo> work() throws Exception {
        return WorkManager.getInstance(context()).getWorkInfosForUniqueWork("difference_worker_0").get();
    }

    /** Pauses the app and fires the alarm that the pause set. */
    private void pauseAndFireAlarm() {
        // The asserts below expect an exact alarm, so the shadow is told that exact alarms are
        // permitted before the pause.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        controller.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // Firing runs the alarm's PendingIntent, and idling the main looper then lets anything it
        // posted run before work() is read.
        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
    }

    private ListenableWorker.Result runWorker(int account) throws Exception {
        // A new Thread for each command lets startWork run off the test thread, so waitUntil can
        // poll the future without blocking the work itself.
        GetDifferenceWorker worker = TestWorkerBuilder.from(context(), GetDifferenceWorker.class, command -> new Thread(command).start())
                .setInputData(new Data.Builder().putInt("currentAccount", account).build())
                .build();
        ListenableFuture<ListenableWorker.Result> result = worker.startWork();
        waitUntil(result::isDone);
        return result.get();
    }

    @Test
    public void pauseSetsExactAlarmWhoseFiringEnqueuesPeriodicWork() throws Exception {
        pauseAndFireAlarm();
        List<WorkInfo> work = work();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void resumeCancelsAlarmAndWork() throws Exception {
        pauseAndFireAlarm();
        controller.resume();
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(WorkInfo.State.CANCELLED, work().get(0).getState());
    }

    @Test
    public void pauseWithSyncSwitchedOffSetsNoAlarm() {
        // Turning off pushService in account 0's notification settings is the switch; with it
        // false, pause must leave no alarm at all.
        MessagesController.getNotificationsSettings(0).edit().putBoolean("pushService", false).commit();
        controller.pause();
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void workStoresMessagesSinceStoredStateAndNewPts() throws Exception {
        controller.pause();
        // Stored pts is 9, so the worker must store the server messages at positions 9, 10 and 11
        // (subList excludes 12) and end at pts 12: three messages, 9 + 3 = 12.
        MessagesStorage.getInstance(0).saveDiffParams(9, 0, 0);
        assertEquals(ListenableWorker.Result.success(), runWorker(0));
        assertEquals(12, MessagesStorage.getInstance(0).getLastPtsValue());
        ArrayList<Integer> stored = new ArrayList<>();
        // Opens cache0.db directly and read-only, ordered by mid so the list lines up with the
        // server order used for expected.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("cache0.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT mid FROM messages ORDER BY mid", null)) {
            while (cursor.moveToNext()) stored.add(cursor.getInt(0));
        }
        ArrayList<Integer> expected = new ArrayList<>();
        for (TLRPC.Message message : server.data.messages.subList(9, 12)) expected.add(message.id);
        assertEquals(expected, stored);
    }

    @Test
    public void workRetriesWhenNetworkIsOff() throws Exception {
        controller.pause();
        // A null active network means offline, and the worker must then ask for a retry rather
        // than succeed or fail.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(ListenableWorker.Result.retry(), runWorker(0));
    }

    @Test
    public void workForAccountOutOfRangeSucceedsWithoutAsking() throws Exception {
        controller.pause();
        // Account 4 is out of range, so the worker must succeed at once instead of retrying
        // forever.
        assertEquals(ListenableWorker.Result.success(), runWorker(4));
    }

    @Test
    public void workForClientNotActivatedSucceedsWithoutAsking() throws Exception {
        controller.pause();
        // Removing clientUserId leaves account 0 not activated. The worker still returns success,
        // and after the main looper idles the stored pts is still 0, so no difference was fetched.
        context().getSharedPreferences("userconfig0", 0).edit().remove("clientUserId").commit();
        assertEquals(ListenableWorker.Result.success(), runWorker(0));
        ShadowLooper.idleMainLooper();
        assertEquals(0, MessagesStorage.getInstance(0).getLastPtsValue());
    }
}
