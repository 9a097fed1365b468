package org.solbevan.ui.webContainer;

import android.webkit.WebView;
import android.widget.FrameLayout;

import org.solbevan.ui.ActionBar.BaseFragment;

/**
 * A minimal host contract that {@link WebScreen} implementations depend on
 * instead of the concrete {@code WebViewContainerFragment}.
 *
 * <p>This lets each screen variant be decoupled from the full fragment lifecycle
 * while still being able to interact with the hosting WebView, its content view,
 * and navigation.
 */
public interface WebScreenHost {

    /** Returns the hosting {@link WebView} used to load and display screen content. */
    WebView getWebview();

    /**
     * Returns the root {@link FrameLayout} that belongs to the host.
     */
    FrameLayout getContentView();

    /** Requests the host to pop back to the chats list. */
    void popToRoot();

    /**
     * Returns the host as a {@link BaseFragment} for use with APIs that require a
     * fragment reference.
     */
    BaseFragment getFragment();

    /**
     * Sets the visibility of the main bottom tabs.
     * If the host has no tabs controller, this is a no-op.
     *
     * @param visible {@code true} to show tabs, {@code false} to hide them.
     */
    void setMainTabsVisible(boolean visible);
}
