/*
 * Performs one background catch-up sync for an account, as the periodic job enqueued by the alarm
 * receiver. It first checks that the account index is valid, the client is activated, the
 * interface is paused and the network is online. It then passes the stored pts, date and qts
 * values and a one-count latch to MessagesController.backgroundGetDifference, and blocks until the
 * latch opens, 75 seconds pass, or WorkManager stops the job. Success means finished or nothing to
 * do, while retry hands the run to WorkManager's backoff.
 */
package org.solbevan.tgnet.Worker;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.solbevan.messenger.ApplicationLoader;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.MessagesStorage;
import org.solbevan.messenger.UserConfig;

public class GetDifferenceWorker extends Worker {

    /**
     * The wait limit is measured on the elapsed-realtime clock, so changes to the wall clock
     * neither shorten nor extend it.
     */
    private static final long TIMEOUT_MS = 75000L;

    public GetDifferenceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The alarm receiver always sets this key; the selected account is used only when the key
        // is absent.
        int account = getInputData().getInt("currentAccount", UserConfig.selectedAccount);
        // Returns success rather than retry, because retrying would never make an out-of-range
        // index valid.
        if (account < 0 || account >= UserConfig.MAX_ACCOUNT_COUNT) {
            FileLog.w("GetDifferenceWorker invalid account: " + account);
            return Result.success();
        }

        UserConfig userConfig = UserConfig.getInstance(account);
        // Loads the stored config so that the activation check reflects persisted state.
        userConfig.loadConfig();
        if (!userConfig.isClientActivated()) {
            return Result.success();
        }

        // Repeats the receiver's paused check at run time; returning success avoids a backoff
        // retry.
        if (!ApplicationLoader.mainInterfacePaused) {
            return Result.success();
        }

        // Being offline is the only precondition that retries, since connectivity may return
        // before the next period.
        if (!ApplicationLoader.isNetworkOnline()) {
            return Result.retry();
        }

        CountDownLatch latch = new CountDownLatch(1);
        try {
            MessagesStorage storage = MessagesStorage.getInstance(account);
            // The latch opening is treated as completion; any failure to start the call is
            // retried.
            MessagesController.getInstance(account).backgroundGetDifference(
                    storage.getLastPtsValue(),
                    storage.getLastDateValue(),
                    storage.getLastQtsValue(),
                    latch
            );
        } catch (Exception e) {
            FileLog.e("GetDifferenceWorker failed to start getDifference", e);
            return Result.retry();
        }

        // Waits in slices of at most one second so isStopped is rechecked each pass. For example,
        // with 300 ms left the await lasts 300 ms, then the next pass sees remaining <= 0 and
        // returns retry.
        long deadline = SystemClock.elapsedRealtime() + TIMEOUT_MS;
        try {
            while (!isStopped()) {
                long remaining = deadline - SystemClock.elapsedRealtime();
                if (remaining <= 0) {
                    FileLog.w("GetDifferenceWorker timed out for account " + account);
                    return Result.retry();
                }
                if (latch.await(Math.min(remaining, 1000), TimeUnit.MILLISECONDS)) {
                    return Result.success();
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so the worker thread still observes
            // the interruption.
            Thread.currentThread().interrupt();
            FileLog.w("GetDifferenceWorker interrupted for account " + account);
            return Result.retry();
        }
        // Reached only when WorkManager stopped the job before the latch opened.
        return Result.retry();
    }
}
