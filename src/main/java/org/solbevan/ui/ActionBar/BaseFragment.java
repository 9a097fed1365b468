/*
 * Base for every screen: a subclass builds its view in createView and may refuse to open in
 * onFragmentCreate. ActionBarLayout sets the parent layout, attaches the view and drives onResume,
 * onPause and onFragmentDestroy. The action bar is made once, when a parent layout is first set,
 * from that layout's context. At most one dialog is tracked in visibleDialog: showing another
 * dismisses it, and destroying the fragment dismisses any still showing. Account-bound helpers use
 * the account that was selected when the fragment was built.
 */
package org.solbevan.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.solbevan.messenger.FileLoader;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.UserConfig;

/** A screen on the {@link ActionBarLayout} stack: its own view, action bar and lifecycle. */
public abstract class BaseFragment {

    /**
     * Kept while the fragment is covered so it can be reattached; null until first shown and again
     * after clearViews.
     */
    protected View fragmentView;
    protected ActionBar actionBar;
    protected ActionBarLayout parentLayout;
    protected Bundle arguments;
    /**
     * Read once at construction; a later change to UserConfig.selectedAccount does not move an
     * existing fragment.
     */
    protected int currentAccount = UserConfig.selectedAccount;
    protected Dialog visibleDialog;

    public BaseFragment() {
    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    /**
     * A shown subclass must return a view here, because attachFragment reads the result's parent
     * straight away.
     */
    public View createView(Context context) {
        return null;
    }

    public void onFragmentDestroy() {
        if (visibleDialog != null && visibleDialog.isShowing()) {
            visibleDialog.dismiss();
        }
        visibleDialog = null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops the views; the stack makes them again when the fragment is shown next. */
    public void clearViews() {
        if (fragmentView != null && fragmentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        // The action bar object is kept and only detached, so the same bar returns with the
        // rebuilt view.
        fragmentView = null;
        if (actionBar != null && actionBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) actionBar.getParent()).removeView(actionBar);
        }
    }

    /** @return true when the stack may close this fragment */
    public boolean onBackPressed() {
        // The default lets the stack close the fragment; an override returns false to keep it
        // open.
        return true;
    }

    public boolean onBackPressed(boolean invoked) {
        // The stack calls this form with true, and it falls back to the no-argument form unless
        // overridden.
        return onBackPressed();
    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    public boolean isSwipeBackEnabled(MotionEvent event) {
        return true;
    }

    public boolean isSupportEdgeToEdge() {
        return false;
    }

    public void setParentLayout(ActionBarLayout layout) {
        parentLayout = layout;
        // Made only once: a later parent keeps the existing bar, and setting null leaves the bar
        // in place.
        if (layout != null && actionBar == null) {
            actionBar = createActionBar(layout.getContext());
        }
    }

    public ActionBar createActionBar(Context context) {
        return new ActionBar(context);
    }

    public ActionBarLayout getParentLayout() {
        return parentLayout;
    }

    public Activity getParentActivity() {
        // The cast holds because ActionBarLayout is built from an Activity; the result is null
        // once the fragment leaves the stack.
        return parentLayout == null ? null : (Activity) parentLayout.getContext();
    }

    public Context getContext() {
        return getParentActivity();
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public Theme.ResourcesProvider getResourceProvider() {
        return null;
    }

    public int getThemedColor(int key) {
        return Theme.getColor(key);
    }

    public int getThemedColor(String key) {
        return Theme.getColor(key);
    }

    /** How far the fragment's opening (or closing) has come, from 0 to 1. */
    public void onTransitionAnimationProgress(boolean isOpen, float progress) {
    }

    public Bundle getArguments() {
        return arguments;
    }

    public FileLoader getFileLoader() {
        return FileLoader.getInstance(currentAccount);
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public boolean presentFragment(BaseFragment fragment) {
        // False without a parent layout, or when the new fragment refuses creation.
        return parentLayout != null && parentLayout.presentFragment(fragment);
    }

    public void finishFragment() {
        if (parentLayout != null) {
            // Does nothing without a parent layout, and closeFragment also ignores a fragment that
            // is not on its stack.
            parentLayout.closeFragment(this);
        }
    }

    public Dialog showDialog(Dialog dialog) {
        // No dialog is shown once the fragment has left the stack, since the activity comes from
        // the parent layout.
        if (dialog == null || getParentActivity() == null) return null;
        if (visibleDialog != null && visibleDialog.isShowing()) {
            visibleDialog.dismiss();
        }
        visibleDialog = dialog;
        dialog.setOnDismissListener(d -> {
            // The identity check keeps the dismissal of an earlier dialog from clearing a newer
            // one.
            if (visibleDialog == d) visibleDialog = null;
        });
        dialog.show();
        return dialog;
    }

    public Dialog getVisibleDialog() {
        return visibleDialog;
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }
}
