/*
 * Turns a view click into a call to ChatActivity.onUserClick with the user, text, flag and index
 * captured at construction, plus the clicked view.
 */
package org.solbevan.ui;

import android.view.View;

import org.solbevan.tgnet.TLRPC;

// Click listener that passes the captured user data and the clicked view on to ChatActivity
public final class ChatActivityUserClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final boolean flag;
    public final int index;
    public final String text;
    /**
     * Held by reference, so changes made to this user object before the click are visible to the
     * handler.
     */
    public final TLRPC.User user;

    /**
     * Field order differs from parameter order. The call in onClick follows the parameter order:
     * user, text, flag, index.
     */
    public ChatActivityUserClickListener(ChatActivity activity, TLRPC.User user, String text, boolean flag, int index) {
        this.activity = activity;
        this.user = user;
        this.text = text;
        this.flag = flag;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is appended after the captured values.
        ChatActivity.onUserClick(this.activity, this.user, this.text, this.flag, this.index, view);
    }
}
