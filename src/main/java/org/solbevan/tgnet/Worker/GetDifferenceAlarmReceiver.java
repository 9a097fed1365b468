/*
 * Turns the alarm set by ScheduleController into a periodic WorkManager job for one account. It
 * does this only while the main interface is paused. The job runs GetDifferenceWorker, needs a
 * connected network, and uses the same per-account unique name that ScheduleController cancels.
 * goAsync keeps the broadcast open until WorkManager reports the enqueue result or enqueueing
 * throws.
 */
package org.solbevan.tgnet.Worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

import org.solbevan.messenger.ApplicationLoader;
import org.solbevan.messenger.FileLog;

public class GetDifferenceAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms delivered while the interface is in the foreground are dropped, because
        // ScheduleController clears the work in that state.
        if (!ApplicationLoader.mainInterfacePaused) {
            return;
        }
        // A missing extra falls back to account 0.
        int account = intent.getIntExtra("currentAccount", 0);
        // Each goAsync call must be matched by exactly one finish call: the listener below covers
        // the normal path and the catch block covers failures.
        PendingResult pendingResult = goAsync();
        Data data = new Data.Builder()
                .putInt("currentAccount", account)
                .build();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        try {
            // With a 15-minute period and a 5-minute flex, each run lands in the last 5 minutes of
            // its period. Retries back off linearly from 15 seconds.
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(
                    GetDifferenceWorker.class,
                    15, TimeUnit.MINUTES,
                    5, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .setInputData(data)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 15, TimeUnit.SECONDS)
                    .build();
            // UPDATE keeps an existing job with this name and applies this request's settings to
            // it, so repeated alarms never stack duplicate jobs.
            ListenableFuture<Operation.State.SUCCESS> operation = WorkManager.getInstance(context.getApplicationContext())
                    .enqueueUniquePeriodicWork(
                            "difference_worker_" + account,
                            ExistingPeriodicWorkPolicy.UPDATE,
                            workRequest)
                    .getResult();
            operation.addListener(pendingResult::finish, ContextCompat.getMainExecutor(context));
        } catch (Exception e) {
            FileLog.e("GetDifferenceAlarmReceiver failed to enqueue work", e);
            pendingResult.finish();
        }
    }
}
