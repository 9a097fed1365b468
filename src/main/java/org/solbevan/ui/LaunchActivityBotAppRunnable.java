/*
 * Holds the values needed by the static LaunchActivity.openBotApp and, when run, passes them
 * unchanged and in field order. The AtomicBoolean is stored by reference, so openBotApp works on
 * the same flag object its creator holds.
 */
package org.solbevan.ui;

import java.util.concurrent.atomic.AtomicBoolean;

import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.BaseFragment;

public final class LaunchActivityBotAppRunnable implements Runnable {
    public final LaunchActivity activity;
    public final int requestId;
    public final TLRPC.User user;
    public final TLRPC.TL_messages_botApp botApp;
    public final AtomicBoolean handled;
    public final String startParam;
    /**
     * fromMenu, fromLink, forceOpen and replaceTop are booleans in the signature, the last two
     * separated from the first two only by fragment; swapping any pair still compiles, so keep
     * constructor, fields and call aligned with openBotApp.
     */
    public final boolean fromMenu;
    public final boolean fromLink;
    public final BaseFragment fragment;
    public final boolean forceOpen;
    public final boolean replaceTop;

    public LaunchActivityBotAppRunnable(LaunchActivity activity,
                                        int requestId,
                                        TLRPC.User user,
                                        TLRPC.TL_messages_botApp botApp,
                                        AtomicBoolean handled,
                                        String startParam,
                                        boolean fromMenu,
                                        boolean fromLink,
                                        BaseFragment fragment,
                                        boolean forceOpen,
                                        boolean replaceTop) {
        this.activity = activity;
        this.requestId = requestId;
        this.user = user;
        this.botApp = botApp;
        this.handled = handled;
        this.startParam = startParam;
        this.fromMenu = fromMenu;
        this.fromLink = fromLink;
        this.fragment = fragment;
        this.forceOpen = forceOpen;
        this.replaceTop = replaceTop;
    }

    @Override
    public final void run() {
        // Called with no arguments, so every input must already be set at construction.
        LaunchActivity.openBotApp(
                activity,
                requestId,
                user,
                botApp,
                handled,
                startParam,
                fromMenu,
                fromLink,
                fragment,
                forceOpen,
                replaceTop
        );
    }
}
