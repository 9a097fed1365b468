/*
 * Defers a call to ChatActivity.handleMessageSpan, carrying the text, span style, message object,
 * cell and two flags captured at construction. Posting an instance runs the handler later with
 * exactly those values.
 */
package org.solbevan.ui;

import android.text.style.CharacterStyle;

import org.solbevan.messenger.MessageObject;
import org.solbevan.ui.Cells.ChatMessageCell;

// Runnable that passes the captured text, style, message and cell on to ChatActivity
public final class ChatActivityMessageSpanRunnable implements Runnable {
    public final ChatActivity activity;
    /**
     * Held as the base CharacterStyle type, so any span subclass passes through unchanged.
     */
    public final CharacterStyle style;
    public final boolean flag1;
    public final boolean flag2;
    public final MessageObject message;
    public final ChatMessageCell cell;
    public final String text;

    /**
     * flag1 and flag2 are both booleans and are forwarded in that order, so swapping them compiles
     * but flips their meaning.
     */
    public ChatActivityMessageSpanRunnable(ChatActivity activity, String text, CharacterStyle style, MessageObject message, ChatMessageCell cell, boolean flag1, boolean flag2) {
        this.activity = activity;
        this.text = text;
        this.style = style;
        this.message = message;
        this.cell = cell;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    @Override
    public final void run() {
        // The values come from final fields, so running this more than once repeats the call with
        // the same text, style, message and cell.
        ChatActivity.handleMessageSpan(this.activity, this.text, this.style, this.message, this.cell, this.flag1, this.flag2);
    }
}
