package org.solbevan.messenger;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

public class AndroidUtilities {

    public static float density = 1;
    public static Point displaySize = new Point();
    public static int statusBarHeight = 0;
    public static int navigationBarHeight = 0;

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void checkDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        displaySize.set(metrics.widthPixels, metrics.heightPixels);
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) statusBarHeight = context.getResources().getDimensionPixelSize(id);
        id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) navigationBarHeight = context.getResources().getDimensionPixelSize(id);
    }

    public static int dp(float value) {
        if (value == 0) return 0;
        return (int) Math.ceil(density * value);
    }

    public static float dpf(float value) {
        return density * value;
    }

    public static float pxToDp(float px) {
        return px / density;
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            uiHandler.post(runnable);
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }
}
