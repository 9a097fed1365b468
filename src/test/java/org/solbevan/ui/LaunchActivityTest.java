/*
 * Starts LaunchActivity from scratch, without the shared launch base class. It checks that the
 * first screen is the tab host with the chats list as its current tab, that the static instance
 * points at this activity, and that the root view is on screen.
 */
package org.solbevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.solbevan.ui.ActionBar.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void startShowsMainTabsWithChatsTab() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Runs the work posted during setup before the fragment stack is read.
        ShadowLooper.idleMainLooper();
        BaseFragment root = activity.getActionBarLayout().getLastFragment();
        assertTrue(root instanceof MainTabsActivity);
        assertTrue(((MainTabsActivity) root).getCurrentTab() instanceof DialogsActivity);
        assertEquals(activity, LaunchActivity.instance);
        assertTrue(root.getFragmentView().isShown());
    }
}
