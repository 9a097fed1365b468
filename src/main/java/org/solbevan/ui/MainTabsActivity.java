package org.solbevan.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.R;
import org.solbevan.ui.ActionBar.ActionBarLayout;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;

import java.util.ArrayList;

/** The root: a bar of tabs at the bottom, each tab a fragment shown above it. */
public class MainTabsActivity extends BaseFragment {

    public static final int TAB_CHATS = 0;

    private final ArrayList<BaseFragment> tabs = new ArrayList<>();
    private final ArrayList<TextView> tabButtons = new ArrayList<>();
    private FrameLayout tabContainer;
    private LinearLayout tabsBar;
    private int currentTab = -1;
    private boolean resumed;

    @Override
    public boolean onFragmentCreate() {
        addTab(new DialogsActivity(null), R.string.Chats);
        return true;
    }

    private void addTab(BaseFragment fragment, int title) {
        fragment.setParentLayout(parentLayout);
        fragment.onFragmentCreate();
        tabs.add(fragment);
        tabTitles.add(title);
    }

    private final ArrayList<Integer> tabTitles = new ArrayList<>();

    @Override
    public View createView(Context context) {
        actionBar.setAddToContainer(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        tabContainer = new FrameLayout(context);
        root.addView(tabContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        tabsBar = new LinearLayout(context);
        tabsBar.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        tabButtons.clear();
        for (int i = 0; i < tabs.size(); i++) {
            TextView button = new TextView(context);
            button.setText(tabTitles.get(i));
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            int index = i;
            button.setOnClickListener(v -> selectTab(index));
            tabsBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            tabButtons.add(button);
        }
        root.addView(tabsBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56)));
        fragmentView = root;
        int tab = currentTab < 0 ? TAB_CHATS : currentTab;
        currentTab = -1;
        selectTab(tab);
        return fragmentView;
    }

    public void selectTab(int index) {
        if (index == currentTab || tabContainer == null) return;
        BaseFragment old = getCurrentTab();
        if (old != null && resumed) old.onPause();
        tabContainer.removeAllViews();
        currentTab = index;
        BaseFragment fragment = tabs.get(index);
        ActionBarLayout.attachFragment(tabContainer, fragment);
        if (resumed) fragment.onResume();
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setTextColor(Theme.getColor(i == index ? Theme.key_chats_actionBackground : Theme.key_windowBackgroundWhiteGrayText6));
        }
    }

    public BaseFragment getCurrentTab() {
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
        return tab == null || tab.onBackPressed(invoked);
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        BaseFragment tab = getCurrentTab();
        if (tab != null) tab.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
    }

    @Override
    public void onFragmentDestroy() {
        for (BaseFragment tab : tabs) {
            tab.onFragmentDestroy();
        }
        super.onFragmentDestroy();
    }
}
