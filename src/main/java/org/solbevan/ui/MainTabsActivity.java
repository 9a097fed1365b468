/*
 * Hosts four child fragments as tabs, chats first and then three web tabs built by one factory,
 * and shows one at a time in a container above a bottom bar of equal-width text buttons.
 * onFragmentCreate fills the parallel tabs and tabTitles lists. createView builds the container
 * and the bar, then calls selectTab to attach the first tab. selectTab and the resumed flag keep
 * only the shown tab resumed, and back presses and permission results go to that tab alone. Swipes
 * inside the container and taps on the bar both end in selectTab.
 */
package org.solbevan.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.R;
import org.solbevan.ui.ActionBar.ActionBarLayout;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.webContainer.WebSettingType;
import org.solbevan.ui.webContainer.WebViewContainerFragment;

import java.util.ArrayList;

/**
 * The root: a bar of tabs at the bottom, each tab a fragment shown above it; the chats, and the
 * web sections Explore, Trends and App Center. A horizontal swipe moves to the next tab, where the
 * tab allows it.
 */
public class MainTabsActivity extends BaseFragment implements MainTabsActivityController {

    /**
     * Index of the chats tab, which onFragmentCreate adds first; createView shows it when no tab
     * was chosen before.
     */
    public static final int TAB_CHATS = 0;

    /** What a tab's fragment tells the tabs. */
    public interface TabFragmentDelegate {
        /**
         * Asked once a move passes the touch slop and is more horizontal than vertical; backward
         * is true when the finger moved right, which leads to the previous tab. Returning false
         * leaves the gesture to the tab, and the tab is asked again on the next such move.
         */
        boolean canParentTabsSlide(MotionEvent ev, boolean backward);

        /**
         * Called when the bar button of the tab already shown is tapped again.
         */
        void onParentScrollToTop();
    }

    /**
     * Child fragments by tab index, filled once by onFragmentCreate; tabTitles holds the title for
     * the same index.
     */
    private final ArrayList<BaseFragment> tabs = new ArrayList<>();
    /**
     * Rebuilt on every createView, so a recreated view never keeps buttons from an old one.
     */
    private final ArrayList<TextView> tabButtons = new ArrayList<>();
    private FrameLayout tabContainer;
    private LinearLayout tabsBar;
    /**
     * Holds -1 until the first selectTab, and again briefly while createView re-attaches the
     * chosen tab.
     */
    private int currentTab = -1;
    /**
     * Mirrors this fragment's onResume and onPause, so a tab is resumed or paused only while the
     * tabs themselves are resumed.
     */
    private boolean resumed;

    @Override
    public boolean onFragmentCreate() {
        addTab(new DialogsActivity(null), R.string.Chats);
        addTab(webTab(WebSettingType.EXPLORE, null), R.string.Explore);
        addTab(webTab(WebSettingType.TRENDS, null), R.string.Trends);
        // A stored appCenterUrl setting takes precedence; the literal is used only when none is
        // saved.
        String appCenter = MessagesController.getMainSettings(currentAccount).getString("appCenterUrl", "http://127.0.0.1:25482/apps/");
        addTab(webTab(WebSettingType.APP_CENTER, appCenter), R.string.AppCenter);
        return true;
    }

    /**
     * Each web tab gets its section in type, an endpoint that is null except for the app center,
     * and hasMainTabs. It also gets this fragment as controller, so it can hide or show the bar.
     */
    private WebViewContainerFragment webTab(WebSettingType type, String endpoint) {
        Bundle args = new Bundle();
        args.putString("type", type.name());
        args.putString("endpoint", endpoint);
        args.putBoolean("hasMainTabs", true);
        WebViewContainerFragment fragment = new WebViewContainerFragment(args);
        fragment.setMainTabsActivityController(this);
        return fragment;
    }

    private void addTab(BaseFragment fragment, int title) {
        // The child gets this fragment's parent layout as it is when onFragmentCreate runs, and
        // the child's own onFragmentCreate result is not checked.
        fragment.setParentLayout(parentLayout);
        fragment.onFragmentCreate();
        tabs.add(fragment);
        tabTitles.add(title);
    }

    /**
     * Declared after addTab but still initialised with the other fields at construction, so it
     * exists before onFragmentCreate calls addTab.
     */
    private final ArrayList<Integer> tabTitles = new ArrayList<>();

    @Override
    public View createView(Context context) {
        actionBar.setAddToContainer(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Minimum finger travel, in pixels, before a move counts as a swipe rather than a tap.
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tabContainer = new FrameLayout(context) {
            private float startX;
            private float startY;
            private boolean sliding;

            /** Whether this gesture slides the tabs: a horizontal move that the current tab allows. */
            private boolean trackSlide(MotionEvent ev) {
                // A new gesture clears any earlier slide decision.
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startX = ev.getX();
                    startY = ev.getY();
                    sliding = false;
                } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !sliding) {
                    float dx = ev.getX() - startX;
                    // Example: with a slop of 16px, a move of dx = -40, dy = 10 passes and counts
                    // as a forward swipe, while dx = 20, dy = 30 is left to the tab as vertical
                    // scrolling.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - startY)) {
                        BaseFragment tab = getCurrentTab();
                        // A tab that is not a TabFragmentDelegate always lets the tabs slide.
                        sliding = !(tab instanceof TabFragmentDelegate) || ((TabFragmentDelegate) tab).canParentTabsSlide(ev, dx > 0);
                    }
                }
                return sliding;
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Returning true takes the rest of the gesture from the tab, so later events come
                // to onTouchEvent.
                return trackSlide(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // trackSlide runs here too. When no child took the down event, this view is the
                // touch target, and Android then stops calling onInterceptTouchEvent for that
                // gesture.
                if (trackSlide(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    sliding = false;
                    // Ending to the right of the start goes back one tab, and anywhere else goes
                    // forward one. Example: on tab 1, a swipe ending left of where it began gives
                    // 2; on tab 0 a rightward swipe gives -1, which the range check drops.
                    int next = currentTab + (ev.getX() > startX ? -1 : 1);
                    if (next >= 0 && next < tabs.size()) selectTab(next);
                }
                // Always consumes the event, so a gesture that reaches this view is never passed
                // back up.
                return true;
            }
        };
        // Height 0 with weight 1 gives the container all the height the 56dp bar leaves, and all
        // of it when the bar is gone.
        root.addView(tabContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        tabsBar = new LinearLayout(context);
        tabsBar.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        tabButtons.clear();
        for (int i = 0; i < tabs.size(); i++) {
            TextView button = new TextView(context);
            button.setText(tabTitles.get(i));
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Copy of i for the lambda, which needs an effectively final value.
            int index = i;
            button.setOnClickListener(v -> {
                // A tap on the shown tab only asks it to scroll to the top; selectTab then returns
                // early because the index did not change.
                if (index == currentTab && tabs.get(index) instanceof TabFragmentDelegate) {
                    ((TabFragmentDelegate) tabs.get(index)).onParentScrollToTop();
                }
                selectTab(index);
            });
            tabsBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            tabButtons.add(button);
        }
        root.addView(tabsBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56)));
        fragmentView = root;
        // On a recreated view the previously shown tab is kept. currentTab is cleared first so
        // selectTab does not return early for the same index, and attaches the tab to the new
        // container without pausing any old one.
        int tab = currentTab < 0 ? TAB_CHATS : currentTab;
        currentTab = -1;
        selectTab(tab);
        return fragmentView;
    }

    public void selectTab(int index) {
        // Before createView there is no container, so the call is dropped and currentTab keeps its
        // value. The index must lie in 0..tabs.size()-1, or ArrayList.get throws.
        if (index == currentTab || tabContainer == null) return;
        BaseFragment old = getCurrentTab();
        // Pause and resume are passed on only while the tabs are resumed, keeping each tab's calls
        // paired with this fragment's.
        if (old != null && resumed) old.onPause();
        tabContainer.removeAllViews();
        currentTab = index;
        BaseFragment fragment = tabs.get(index);
        ActionBarLayout.attachFragment(tabContainer, fragment);
        if (resumed) fragment.onResume();
        // Every button is recoloured: the chosen one with the chats accent colour, the rest grey.
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setTextColor(Theme.getColor(i == index ? Theme.key_chats_actionBackground : Theme.key_windowBackgroundWhiteGrayText6));
        }
    }

    @Override
    public void setTabsVisible(boolean visible) {
        // Does nothing before createView. With GONE, the container's weight lets it take the freed
        // height.
        if (tabsBar != null) tabsBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public BaseFragment getCurrentTab() {
        // Null before the first selectTab.
        return currentTab < 0 ? null : tabs.get(currentTab);
    }

    @Override
    public void onResume() {
        resumed = true;
        BaseFragment tab = getCurrentTab();
        if (tab != null) tab.onResume();
    }

    @Override
    public void onPause() {
        resumed = false;
        BaseFragment tab = getCurrentTab();
        if (tab != null) tab.onPause();
    }

    @Override
    public boolean onBackPressed(boolean invoked) {
        BaseFragment tab = getCurrentTab();
        // Returns true when no tab is shown; otherwise it returns the shown tab's answer
        // unchanged.
        return tab == null || tab.onBackPressed(invoked);
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        BaseFragment tab = getCurrentTab();
        // Only the shown tab receives permission results.
        if (tab != null) tab.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
    }

    @Override
    public void onFragmentDestroy() {
        // Every tab is destroyed, including ones never shown, because onFragmentCreate created
        // them all up front.
        for (BaseFragment tab : tabs) {
            tab.onFragmentDestroy();
        }
        super.onFragmentDestroy();
    }
}
