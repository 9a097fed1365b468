/*
 * Packages a formatted-date option's context so that ChatActivity.handleFormattedDateOption can
 * run later as a plain Runnable. The constructor captures the activity, item options, message,
 * cell, text, date entity and scrim options, and run forwards them unchanged. The runnable can
 * therefore be posted or stored and invoked any number of times with the same values.
 */
package org.solbevan.ui;

import org.solbevan.messenger.MessageObject;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.Cells.ChatMessageCell;
import org.solbevan.ui.Components.ItemOptions;
import org.solbevan.ui.Components.ScrimOptions;

// Runnable that passes the captured options, message and date entity on to ChatActivity
public final class ChatActivityFormattedDateRunnable implements Runnable {
    /**
     * The fields are final, so the values run forwards cannot be reassigned after construction,
     * though the objects they refer to can still change.
     */
    public final ChatActivity activity;
    public final ChatMessageCell cell;
    public final TLRPC.TL_messageEntityFormattedDate date;
    public final ItemOptions options;
    public final MessageObject message;
    public final ScrimOptions scrimOptions;
    public final String text;

    /**
     * run takes no input, so everything the handler needs must be captured here, including the
     * formatted-date entity and scrim options. The order must match the forwarding call.
     */
    public ChatActivityFormattedDateRunnable(ChatActivity activity, ItemOptions options, MessageObject message, ChatMessageCell cell, String text, TLRPC.TL_messageEntityFormattedDate date, ScrimOptions scrimOptions) {
        this.activity = activity;
        this.options = options;
        this.message = message;
        this.cell = cell;
        this.text = text;
        this.date = date;
        this.scrimOptions = scrimOptions;
    }

    @Override
    public final void run() {
        // Arguments go out in constructor order, not field order.
        ChatActivity.handleFormattedDateOption(this.activity, this.options, this.message, this.cell, this.text, this.date, this.scrimOptions);
    }
}
