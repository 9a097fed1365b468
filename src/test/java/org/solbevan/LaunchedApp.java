/*
 * Shared setup for tests that run the app. Each test starts a fresh server, writes its address and
 * the id of the user it serves into the app's preferences, reloads account 0's config, sets up
 * WorkManager and starts LaunchActivity through Robolectric. This order matters because the
 * activity reads those preferences and that config when it starts. Subclasses drive the UI on the
 * main looper, use waitUntil for replies that come from server threads, and inspect the screen
 * with topFragment, texts and find.
 */
package org.solbevan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.solbevan.messenger.ApplicationLoader;
import org.solbevan.messenger.UserConfig;
import org.solbevan.stub.StubServer;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Base of the tests that run the app: the stand-in server on loopback, the seed's user signed in, LaunchActivity started. */
public abstract class LaunchedApp {

    /**
     * A new server for every test; tests ask its data directly to learn the values the app should
     * show.
     */
    protected StubServer server;
    protected ActivityController<LaunchActivity> controller;
    protected LaunchActivity activity;

    @Before
    public void launch() throws Exception {
        server = StubServer.start(0);
        ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", 0).edit()
                .putString("server_address", server.getAddress()).commit();
        ApplicationLoader.applicationContext.getSharedPreferences("userconfig0", 0).edit()
                .putLong("clientUserId", server.data.selfId).commit();
        // Reloaded so that UserConfig reads the id just committed before the activity starts.
        UserConfig.getInstance(0).loadConfig();
        // WorkManager as the manifest's startup provider would set it up (Robolectric installs no providers)
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationLoader.applicationContext);
        // setup() moves the activity through create, start and resume.
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServer() throws Exception {
        // Runs the work that is still queued while the server is open, and only then closes the
        // server.
        ShadowLooper.idleMainLooper();
        server.close();
    }

    /** Runs the main looper until the condition holds (the server's replies come from other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is ten seconds from now; a condition that never holds fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs main-looper tasks due within the next 5 ms, then sleeps 5 ms of real time so
            // server threads can deliver their replies.
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected BaseFragment topFragment() {
        // The last fragment in the action bar layout's stack is the one being shown.
        return activity.getActionBarLayout().getLastFragment();
    }

    /** The texts shown under a view, in order. */
    public static ArrayList<String> texts(View view) {
        ArrayList<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The first view under a view that shows the text. */
    public static View find(View view, String text) {
        // contentEquals compares characters, so styled text matches plain text; unlike texts,
        // hidden views are searched as well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, ArrayList<String> out) {
        // A view that is not VISIBLE is skipped with all its children, so hidden screens add no
        // text.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
