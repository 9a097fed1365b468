/*
 * The single activity: it builds an ActionBarLayout as its whole content, pushes MainTabsActivity
 * onto it, and forwards resume, pause, back presses and permission results to that layout or its
 * top fragment. It also exposes itself through a static instance and publishes an insets-animation
 * provider on the layout that fragments can subscribe to.
 */
package org.solbevan.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.ApplicationLoader;
import org.solbevan.messenger.UserConfig;
import org.solbevan.tgnet.Worker.ScheduleController;
import org.solbevan.ui.ActionBar.ActionBarLayout;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.inset.WindowAnimatedInsetsProvider;

/** The launcher activity: hosts the fragment stack, with {@link MainTabsActivity} as its root. */
public class LaunchActivity extends ComponentActivity {

    /**
     * Set in onCreate and cleared in onDestroy, but only while it still points to this activity.
     */
    public static LaunchActivity instance;

    private ActionBarLayout actionBarLayout;
    private WindowAnimatedInsetsProvider rootAnimatedInsetsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any fragment is created, so code run from the root fragment's setup can
        // already reach it.
        instance = this;
        AndroidUtilities.checkDisplaySize(this);
        Theme.checkAutoNightThemeConditions();
        // The content draws under the status bar: the action bars cover it.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_STABLE keeps the insets reported to the layout steady when the system bars are
        // shown or hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        actionBarLayout = new ActionBarLayout(this);
        setContentView(actionBarLayout);
        rootAnimatedInsetsListener = new WindowAnimatedInsetsProvider(actionBarLayout);
        actionBarLayout.presentFragment(new MainTabsActivity());
    }

    public WindowAnimatedInsetsProvider getRootAnimatedInsetsListener() {
        return rootAnimatedInsetsListener;
    }

    public ActionBarLayout getActionBarLayout() {
        return actionBarLayout;
    }

    public boolean presentFragment(BaseFragment fragment) {
        return actionBarLayout.presentFragment(fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag changes before the per-account calls in both onResume and onPause, so each call
        // runs with the new value in place; accounts 0 through MAX_ACCOUNT_COUNT-1 are all
        // covered.
        ApplicationLoader.mainInterfacePaused = false;
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            ScheduleController.getInstance(a).scheduleGetDifference();
        }
        actionBarLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationLoader.mainInterfacePaused = true;
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            ScheduleController.getInstance(a).scheduleGetDifference();
        }
        actionBarLayout.onPause();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // The layout handles back first; the default behavior runs only when it returns false.
        if (!actionBarLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseFragment last = actionBarLayout.getLastFragment();
        if (last != null) {
            // Only the topmost fragment receives permission results.
            last.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // A newer LaunchActivity may already have replaced instance, and clearing it then would
        // drop the live one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
