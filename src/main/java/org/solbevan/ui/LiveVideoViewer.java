/*
 * Shows a chat's live stream screen for the selected account as a full-screen dialog: the chat
 * title, a state label and the text of the stream's message, filled in once a server request
 * returns. One shared instance keeps the parent Activity and the views of the latest dialog.
 * setParentActivity must come before openLive, and close and isVisible act on that latest dialog.
 */
package org.solbevan.ui;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.R;
import org.solbevan.messenger.UserConfig;
import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.Theme;

/**
 * A chat's live stream: its chat, its state and the live's message, full screen. The stream itself
 * is another program's and is not played here.
 */
public class LiveVideoViewer {

    /**
     * volatile lets the unlocked check in getInstance see the instance only once its construction
     * has completed.
     */
    private static volatile LiveVideoViewer instance;

    private Activity parentActivity;
    private Dialog dialog;
    private TextView stateView;
    private TextView messageView;

    /**
     * The second null check, inside the lock, stops two threads that both saw null from each
     * building a viewer.
     */
    public static LiveVideoViewer getInstance() {
        if (instance == null) {
            synchronized (LiveVideoViewer.class) {
                if (instance == null) instance = new LiveVideoViewer();
            }
        }
        return instance;
    }

    /**
     * openLive does nothing until this has been given a non-null Activity.
     */
    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }

    /** Opens a channel's live as a viewer. */
    public void openPhoto(long chatId, int index, int type) {
        openLive(chatId, false);
    }

    /** Opens a channel's live; own is the user's own broadcast. */
    public void openLive(long chatId, boolean own) {
        int account = UserConfig.selectedAccount;
        TLRPC.Chat chat = MessagesController.getInstance(account).getChat(chatId);
        // Returns without showing anything when no Activity is set or getChat gives no Chat for
        // this id.
        if (parentActivity == null || chat == null) return;
        LinearLayout layout = new LinearLayout(parentActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xff000000);
        TextView title = new TextView(parentActivity);
        title.setText(chat.title);
        title.setTextColor(0xffffffff);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        layout.addView(title);
        stateView = new TextView(parentActivity);
        stateView.setText(LocaleController.getString(own ? R.string.LiveYouAreLive : R.string.ChatLiveStream));
        stateView.setTextColor(0xffffffff);
        stateView.setBackgroundColor(Theme.getColor(Theme.key_chats_actionBackground));
        stateView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(2), AndroidUtilities.dp(8), AndroidUtilities.dp(2));
        layout.addView(stateView);
        messageView = new TextView(parentActivity);
        messageView.setTextColor(0xffcccccc);
        messageView.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(16), AndroidUtilities.dp(24), 0);
        layout.addView(messageView);
        dialog = new Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        dialog.show();

        TLRPC.TL_channels_getMessages req = new TLRPC.TL_channels_getMessages();
        req.channel = new TLRPC.TL_inputChannel();
        req.channel.channel_id = chat.id;
        req.channel.access_hash = chat.access_hash;
        req.id.add(chat.live_stream_msg_id);
        // Captured in a local, so if openLive runs again before the reply, the text still lands in
        // the dialog that sent the request.
        TextView target = messageView;
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> {
            // Only a messages_Messages with at least one message fills the text, using the first
            // message. An error, another type or an empty list leaves the text blank.
            if (response instanceof TLRPC.messages_Messages && !((TLRPC.messages_Messages) response).messages.isEmpty()) {
                target.setText(((TLRPC.messages_Messages) response).messages.get(0).message);
            }
        });
    }

    public void close() {
        // Does nothing if no live has been opened. After dismissing, isVisible reports false.
        if (dialog != null) dialog.dismiss();
    }
}
