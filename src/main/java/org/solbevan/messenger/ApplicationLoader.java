/*
 * Starts the app process. On creation it stores the application context and a main-thread handler
 * in static fields, which the other classes read, then measures the display and loads the saved
 * config of each account from 0 to MAX_ACCOUNT_COUNT - 1 in turn. The static helpers here need
 * onCreate to have run, because they read applicationContext.
 */
package org.solbevan.messenger;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class ApplicationLoader extends Application {

    @SuppressLint("StaticFieldLeak")
    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;
    public static volatile boolean mainInterfacePaused = true;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(Looper.getMainLooper());
        AndroidUtilities.checkDisplaySize(applicationContext);
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            UserConfig.getInstance(a).loadConfig();
        }
    }

    public static boolean isNetworkOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as online, and when there is no active network
        // the info is null, so the result is false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
