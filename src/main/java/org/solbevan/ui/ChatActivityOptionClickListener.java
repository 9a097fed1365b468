/*
 * Binds a view click to ChatActivity.onOptionClick. The constructor records an index, a list,
 * three strings, an input peer, an id array, a character sequence, a flag and a callback. onClick
 * adds the clicked view and forwards everything in parameter order. If the same instance is set on
 * several views, every click sends the same captured values, and only the view argument tells the
 * clicks apart.
 */
package org.solbevan.ui;

import android.view.View;

import java.util.ArrayList;

import org.solbevan.messenger.Utilities;
import org.solbevan.tgnet.TLRPC;

// Click listener that passes its captured arguments and the clicked view on to ChatActivity
public final class ChatActivityOptionClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final boolean flag;
    public final int index;
    /**
     * A raw ArrayList held by reference, so items its owner adds or removes before a click are
     * what ChatActivity receives.
     */
    public final ArrayList list;
    /**
     * A raw CallbackReturn, so its input and result types are not checked at compile time.
     */
    public final Utilities.CallbackReturn callback;
    public final TLRPC.InputPeer peer;
    public final int[] ids;
    public final CharSequence sequence;
    public final String text1;
    public final String text2;
    public final String text3;

    /**
     * Parameter order differs from field order. The three Strings share a type, so swapping text1,
     * text2 or text3 compiles but changes what ChatActivity receives.
     */
    public ChatActivityOptionClickListener(ChatActivity activity, int index, ArrayList list, String text1, String text2, String text3, TLRPC.InputPeer peer, int[] ids, CharSequence sequence, boolean flag, Utilities.CallbackReturn callback) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.peer = peer;
        this.ids = ids;
        this.sequence = sequence;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The captured values are fixed at construction, so every click forwards the same list and
        // ids references, with the clicked view last.
        ChatActivity.onOptionClick(this.activity, this.index, this.list, this.text1, this.text2, this.text3, this.peer, this.ids, this.sequence, this.flag, this.callback, view);
    }
}
