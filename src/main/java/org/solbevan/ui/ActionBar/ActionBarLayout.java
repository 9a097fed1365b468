/*
 * Keeps the screen stack: fragmentsStack holds every open fragment, and only the last one's view
 * and action bar are attached to this layout. presentFragment and closeFragment clear all child
 * views and reattach the new top through attachFragment, pausing the old top and resuming the new
 * one around the switch. A covered fragment keeps its fragmentView, so it is reattached, not
 * rebuilt, when it is on top again. Back presses ask the top fragment first and close it only when
 * it agrees and is not the root.
 */
package org.solbevan.ui.ActionBar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.ui.MainTabsActivity;

import java.util.ArrayList;

/** The stack of fragments: only the top one's view is attached; it is the fragments' parent layout. */
public class ActionBarLayout extends FrameLayout {

    /**
     * Bottom first: index 0 is the root and the last element is on top. Views only follow changes
     * made through presentFragment and closeFragment.
     */
    public final ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();

    public ActionBarLayout(Activity activity) {
        super(activity);
    }

    public View getView() {
        return this;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    public boolean presentFragment(BaseFragment fragment) {
        // The parent layout is set first, so the fragment gets its action bar from this layout's
        // context and can reach the layout inside onFragmentCreate.
        fragment.setParentLayout(this);
        if (!fragment.onFragmentCreate()) {
            // A fragment that refuses creation is never pushed, and the stack and views stay as
            // they were.
            return false;
        }
        BaseFragment previous = getLastFragment();
        if (previous != null) {
            previous.onPause();
        }
        // This detaches the previous fragment's view and bar, while that fragment keeps its view
        // for later.
        removeAllViews();
        fragmentsStack.add(fragment);
        showFragment(fragment);
        fragment.onResume();
        // Fragments come in at once: the transition is over as it starts.
        fragment.onTransitionAnimationProgress(true, 1f);
        return true;
    }

    private void showFragment(BaseFragment fragment) {
        attachFragment(this, fragment);
    }

    /** Puts a fragment's view (made now if it has none) and its action bar into a container. */
    public static void attachFragment(ViewGroup container, BaseFragment fragment) {
        // A fragment keeps its view once made, so createView runs only on the first show or after
        // clearViews.
        View view = fragment.fragmentView;
        if (view == null) {
            view = fragment.createView(container.getContext());
            fragment.fragmentView = view;
        }
        // Android refuses to add a view that still has a parent, so the view is first taken out of
        // any old container.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ActionBar actionBar = fragment.actionBar;
        // If the bar already has a parent, the view is placed with no top margin and no bar is
        // added.
        boolean addActionBar = actionBar != null && actionBar.shouldAddToContainer() && actionBar.getParent() == null;
        // The fragment's view is laid out below the whole bar that the container adds.
        if (addActionBar) params.topMargin = AndroidUtilities.statusBarHeight + ActionBar.getCurrentActionBarHeight();
        // The view goes in before the bar, so the FrameLayout draws the bar on top of it.
        container.addView(view, params);
        if (addActionBar) {
            container.addView(actionBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void closeFragment(BaseFragment fragment) {
        int index = fragmentsStack.indexOf(fragment);
        // A fragment not on the stack is ignored, so a second close does nothing.
        if (index < 0) return;
        boolean top = index == fragmentsStack.size() - 1;
        // Only closing the top fragment touches the views; a covered fragment is removed and
        // destroyed with no visible change.
        if (top) {
            fragment.onPause();
            removeAllViews();
        }
        fragmentsStack.remove(index);
        fragment.onFragmentDestroy();
        fragment.setParentLayout(null);
        BaseFragment last = getLastFragment();
        // From A, B, C, closing C shows and resumes B, while closing B leaves C on screen.
        if (top && last != null) {
            showFragment(last);
            last.onResume();
        }
    }

    /** Closes every fragment above the first. */
    public void popToFirstFragment() {
        // Each pass closes the current top, so every fragment in between briefly becomes the top:
        // from A, B, C, closing C shows B, then closing B shows A.
        while (fragmentsStack.size() > 1) {
            closeFragment(getLastFragment());
        }
    }

    /** Back to the root, with its chats tab shown. */
    public void popToChats(boolean animated) {
        popToFirstFragment();
        BaseFragment root = getLastFragment();
        // Only a MainTabsActivity root has its tab switched; any other root is left as it is.
        if (root instanceof MainTabsActivity) {
            ((MainTabsActivity) root).selectTab(MainTabsActivity.TAB_CHATS);
        }
    }

    /** @return false when the root itself lets go, so the activity may close */
    public boolean onBackPressed() {
        BaseFragment last = getLastFragment();
        if (last == null) return false;
        // A fragment returning false handles the press itself, and the press counts as consumed.
        if (!last.onBackPressed(true)) return true;
        if (fragmentsStack.size() > 1) {
            closeFragment(last);
            return true;
        }
        // Only the root remains, and it agreed to close.
        return false;
    }

    public void onResume() {
        // Only the top fragment is resumed or paused; covered fragments stay paused.
        BaseFragment last = getLastFragment();
        if (last != null) last.onResume();
    }

    public void onPause() {
        BaseFragment last = getLastFragment();
        if (last != null) last.onPause();
    }
}
