/*
 * Wraps the platform AlertDialog with a builder whose setters act at once on the one dialog made
 * in its constructor. create returns that same dialog, and show also shows it, so a builder yields
 * a single dialog however often either is called. Button listeners receive this AlertDialog type
 * instead of the platform DialogInterface.
 */
package org.solbevan.ui.ActionBar;

import android.content.Context;

/** A dialog with a title, a message and buttons. */
public class AlertDialog extends android.app.AlertDialog {

    public interface OnButtonClickListener {
        void onClick(AlertDialog dialog, int which);
    }

    public AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder(Context context, Theme.ResourcesProvider resourcesProvider) {
            // Builds the same dialog as the context-only constructor.
            this(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnButtonClickListener listener) {
            return setButton(BUTTON_POSITIVE, text, listener);
        }

        public Builder setNegativeButton(CharSequence text, OnButtonClickListener listener) {
            return setButton(BUTTON_NEGATIVE, text, listener);
        }

        private Builder setButton(int which, CharSequence text, OnButtonClickListener listener) {
            // The caller gets the wrapper dialog and the button's which value. With a null
            // listener the button is still shown, and a tap only closes the dialog, as platform
            // buttons do.
            dialog.setButton(which, text, (d, w) -> {
                if (listener != null) listener.onClick(dialog, w);
            });
            return this;
        }

        public AlertDialog create() {
            return dialog;
        }

        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
