/*
 * Keeps the context of a discussion-message request. When the reply arrives,
 * LaunchActivity.handleDiscussionMessageResponse receives the Chat, the ids, the request object
 * and the two Runnables it started with, followed by the response and error. The constructor
 * stores each argument at the same position, and run reads them back unchanged.
 */
package org.solbevan.ui;

import org.solbevan.tgnet.RequestDelegate;
import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;

/**
 * Request callback that holds 13 values, among them a Chat, a TL_messages_getDiscussionMessage and
 * two Runnables. Each is forwarded positionally when run fires.
 */
public final /* synthetic */ class LaunchActivityDiscussionRequestDelegate implements RequestDelegate {
    public final /* synthetic */ LaunchActivity f$0;
    public final /* synthetic */ int f$1;
    /**
     * Stored by reference, so the target sees this Chat object as it is when the reply comes, not
     * a snapshot.
     */
    public final /* synthetic */ TLRPC.Chat f$2;
    public final /* synthetic */ Long f$3;
    public final /* synthetic */ Integer f$4;
    public final /* synthetic */ Integer f$5;
    public final /* synthetic */ Runnable f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ Integer f$8;
    public final /* synthetic */ int f$9;
    public final /* synthetic */ int f$10;
    public final /* synthetic */ TLRPC.TL_messages_getDiscussionMessage f$11;
    public final /* synthetic */ Runnable f$12;

    /**
     * f$6 and f$12 are both Runnables, and f$4, f$5 and f$8 are all Integers. Swapping any of
     * these still compiles but changes what the target receives.
     */
    public /* synthetic */ LaunchActivityDiscussionRequestDelegate(LaunchActivity launchActivity, int i, TLRPC.Chat chat, Long l, Integer num, Integer num2, Runnable runnable, String str, Integer num3, int i2, int i3, TLRPC.TL_messages_getDiscussionMessage tL_messages_getDiscussionMessage, Runnable runnable2) {
        this.f$0 = launchActivity;
        this.f$1 = i;
        this.f$2 = chat;
        this.f$3 = l;
        this.f$4 = num;
        this.f$5 = num2;
        this.f$6 = runnable;
        this.f$7 = str;
        this.f$8 = num3;
        this.f$9 = i2;
        this.f$10 = i3;
        this.f$11 = tL_messages_getDiscussionMessage;
        this.f$12 = runnable2;
    }

    /**
     * Nothing here chooses between the response and the error, and neither Runnable is invoked;
     * both are passed on for the target to use.
     */
    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        // Passes f$0..f$12, then the response object and the error: 15 arguments in total.
        LaunchActivity.handleDiscussionMessageResponse(this.f$0, this.f$1, this.f$2, this.f$3,
                this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9,
                this.f$10, this.f$11, this.f$12, tLObject, tL_error);
    }
}
