/*
 * Implements the RequestDelegate callback by forwarding the response and error it receives, after
 * ten captured values, to the static LaunchActivity.handleBotAppResponse. It inspects neither
 * response nor error, so whatever nulls they carry reach the receiver as they are.
 */
package org.solbevan.ui;

import android.os.Bundle;

import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.RequestDelegate;
import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.BaseFragment;

public final class LaunchActivityBotAppRequestDelegate implements RequestDelegate {
    public final LaunchActivity activity;
    public final Browser.Progress progress;
    /**
     * Primitive long, unlike the boxed Long dialogId in the other delegates, so it always has a
     * value and cannot be null.
     */
    public final long dialogId;
    public final int requestId;
    public final Integer replyToId;
    public final BaseFragment fragment;
    public final Bundle args;
    public final ChatActivity chatActivity;
    public final String startParam;
    /**
     * An int here, whereas the dialog-request and attach-menu classes carry mode as a String.
     */
    public final int mode;

    public LaunchActivityBotAppRequestDelegate(LaunchActivity activity,
                                               Browser.Progress progress,
                                               long dialogId,
                                               int requestId,
                                               Integer replyToId,
                                               BaseFragment fragment,
                                               Bundle args,
                                               ChatActivity chatActivity,
                                               String startParam,
                                               int mode) {
        this.activity = activity;
        this.progress = progress;
        this.dialogId = dialogId;
        this.requestId = requestId;
        this.replyToId = replyToId;
        this.fragment = fragment;
        this.args = args;
        this.chatActivity = chatActivity;
        this.startParam = startParam;
        this.mode = mode;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Captured fields first in declaration order, then response and error exactly as run
        // received them.
        LaunchActivity.handleBotAppResponse(
                activity,
                progress,
                dialogId,
                requestId,
                replyToId,
                fragment,
                args,
                chatActivity,
                startParam,
                mode,
                response,
                error
        );
    }
}
