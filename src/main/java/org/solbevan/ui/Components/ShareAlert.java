/*
 * A dialog that lists the account's chats as tappable rows, lets the user toggle any number of
 * them, and sends the given messages to each selected chat when Send is pressed. Rows come from
 * MessagesController's dialogs. If those haven't loaded yet, the dialog subscribes to the reload
 * notification, asks for a load, and builds the rows when the notification arrives. The selection
 * lives in one ordered set that both the rows and the Send button read.
 */
package org.solbevan.ui.Components;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.MessageObject;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.NotificationCenter;
import org.solbevan.messenger.R;
import org.solbevan.messenger.SendMessagesHelper;
import org.solbevan.messenger.UserConfig;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.Theme;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/** Chooses chats, Saved Messages first, and sends them the messages. */
public class ShareAlert extends Dialog implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Captured once at construction, so switching the selected account later doesn't retarget a
     * dialog that is already open.
     */
    private final int currentAccount = UserConfig.selectedAccount;
    private final ArrayList<MessageObject> sendingMessages;
    /**
     * Insertion-ordered, so messages go out in the order the chats were tapped; a chat that is
     * deselected and tapped again moves to the end.
     */
    private final LinkedHashSet<Long> selectedDialogs = new LinkedHashSet<>();
    private final LinearLayout listView;
    private final TextView sendButton;

    public ShareAlert(Context context, ArrayList<MessageObject> messages, String shareText, boolean channel, String copyLink, boolean fullScreen) {
        this(context, null, messages, shareText, null, channel, copyLink, null, fullScreen, false, false, null, null);
    }

    public ShareAlert(Context context, Object parentFragment, ArrayList<MessageObject> messages, String shareText, String shareLink,
                      boolean channel, String copyLink, String fullLink, boolean fullScreen, boolean forCall, boolean includeStory,
                      Object topic, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        sendingMessages = messages;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        TextView title = new TextView(context);
        title.setText(LocaleController.getString(R.string.ShareSendTo));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        title.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        layout.addView(title);
        ScrollView scrollView = new ScrollView(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listView);
        layout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        sendButton = new TextView(context);
        sendButton.setText(LocaleController.getString(R.string.Send));
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextColor(0xffffffff);
        sendButton.setBackgroundColor(Theme.getColor(Theme.key_featuredStickers_addButton));
        // Send starts disabled and half transparent; the row click handler keeps both in step with
        // whether any chat is selected.
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.5f);
        sendButton.setOnClickListener(v -> send());
        layout.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
        setContentView(layout, new android.view.ViewGroup.LayoutParams(AndroidUtilities.dp(320), AndroidUtilities.dp(480)));
        MessagesController controller = MessagesController.getInstance(currentAccount);
        if (controller.dialogsLoaded) {
            fillDialogs();
        } else {
            // The observer is added before loadDialogs is called, so a notification raised during
            // that call isn't missed.
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.dialogsNeedReload);
            controller.loadDialogs();
        }
    }

    private void fillDialogs() {
        listView.removeAllViews();
        long selfId = UserConfig.getInstance(currentAccount).getClientUserId();
        // Saved Messages is always the first row and uses the account's own user id as its dialog
        // id.
        addRow(selfId, LocaleController.getString(R.string.SavedMessages));
        MessagesController controller = MessagesController.getInstance(currentAccount);
        for (TLRPC.Dialog dialog : controller.dialogs) {
            if (dialog.peer.channel_id != 0) {
                TLRPC.Chat chat = controller.getChat(dialog.peer.channel_id);
                // Channel rows use the negated chat id as their dialog id; for example, chat 500
                // becomes -500.
                if (chat != null) addRow(-chat.id, chat.title);
            } else if (dialog.peer.user_id != selfId) {
                TLRPC.User user = controller.getUser(dialog.peer.user_id);
                // A peer that isn't found in the controller is left out rather than shown without
                // a name.
                if (user != null) addRow(user.id, user.first_name);
            }
        }
    }

    private void addRow(long dialogId, String name) {
        TextView row = new TextView(getContext());
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        row.setText(name);
        row.setOnClickListener(v -> {
            // remove returns true only when the id was present, so one call both tests and
            // deselects. A first tap on id 42 finds it absent, so selected is true and 42 is
            // added; a second tap removes it and leaves selected false.
            boolean selected = !selectedDialogs.remove(dialogId);
            if (selected) selectedDialogs.add(dialogId);
            row.setBackgroundColor(selected ? Theme.getColor(Theme.key_windowBackgroundGray) : 0);
            sendButton.setEnabled(!selectedDialogs.isEmpty());
            sendButton.setAlpha(selectedDialogs.isEmpty() ? 0.5f : 1f);
        });
        listView.addView(row);
    }

    private void send() {
        for (long dialogId : selectedDialogs) {
            // The same message list is sent to each chat, in the set's order.
            SendMessagesHelper.getInstance(currentAccount).sendMessage(sendingMessages, dialogId, false, false, true, 0);
        }
        dismiss();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.dialogsNeedReload) {
            // Removed after the first reload, so later reloads don't rebuild the rows and wipe
            // their highlights while the selection set keeps its ids.
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.dialogsNeedReload);
            fillDialogs();
        }
    }

    @Override
    public void dismiss() {
        // Covers a dialog closed before the dialogs finished loading, when the observer is still
        // registered.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.dialogsNeedReload);
        super.dismiss();
    }
}
