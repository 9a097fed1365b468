/*
 * Lets a LanguageDetector result reach ChatActivity.onLanguageDetected along with state captured
 * before detection started. The detector calls run with its result string, and run appends it
 * after the activity, choices, both texts, flag, menu item and the done and reference objects.
 * done and reference are the creator's own atomic holders, so both sides work on the same
 * instances.
 */
package org.solbevan.ui;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.solbevan.messenger.LanguageDetector;
import org.solbevan.ui.ActionBar.ActionBarMenuSubItem;

// Language detector callback that passes its captured arguments and the result on to ChatActivity
public final class ChatActivityLanguageDetectedCallback implements LanguageDetector.StringCallback {
    public final ChatActivity activity;
    public final String text2;
    public final boolean flag;
    public final AtomicBoolean done;
    /**
     * A raw AtomicReference, so the type of value it holds is not checked at compile time.
     */
    public final AtomicReference reference;
    public final ActionBarMenuSubItem item;
    public final String text1;
    /**
     * The same array the creator passed, so later writes to its elements show up when run forwards
     * it.
     */
    public final String[] choices;

    /**
     * text1 and text2 are both Strings, so mixing up their order compiles unnoticed. done and
     * reference are stored as given, so the creator sees changes made through them.
     */
    public ChatActivityLanguageDetectedCallback(ChatActivity activity, String[] choices, String text1, String text2, boolean flag, ActionBarMenuSubItem item, AtomicBoolean done, AtomicReference reference) {
        this.activity = activity;
        this.choices = choices;
        this.text1 = text1;
        this.text2 = text2;
        this.flag = flag;
        this.item = item;
        this.done = done;
        this.reference = reference;
    }

    @Override
    public final void run(String result) {
        // The detector's result goes last, after all the captured values.
        ChatActivity.onLanguageDetected(this.activity, this.choices, this.text1, this.text2, this.flag, this.item, this.done, this.reference, result);
    }
}
