/*
 * Shows one conversation as a plain scrolling column of text rows. onFragmentCreate turns the
 * arguments into a signed dialogId and a target message id. createView builds the action bar and
 * an empty list, then loadMessages requests up to 100 messages and fills the list when the reply
 * arrives. reqId links the pending request to onFragmentDestroy, which cancels it, and the reply
 * handler then scrolls either to the marked message or to the bottom.
 */
package org.solbevan.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.UserObject;
import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.ActionBar;
import org.solbevan.ui.ActionBar.BackDrawable;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.LayoutHelper;

import java.util.ArrayList;

/**
 * A chat's messages from the server, oldest at the top: a channel's ("chat_id") or those with a
 * user ("user_id"); with "message_id" it scrolls to that message and marks it.
 */
public class ChatActivity extends BaseFragment {

    /**
     * Negative for chats and positive for users, following the sign set in onFragmentCreate.
     */
    private long dialogId;
    /**
     * 0 when the arguments carry no message_id; each row's message id is compared against it when
     * the reply arrives.
     */
    private int scrollToMessageId;
    /**
     * The id of the pending history request, reset to 0 when its reply comes back.
     */
    private int reqId;
    private ScrollView scrollView;
    private LinearLayout listView;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // chat_id wins when both keys are present and is negated, so chat_id 5 gives dialogId -5,
        // while user_id 7 gives 7.
        dialogId = arguments.containsKey("chat_id") ? -arguments.getLong("chat_id") : arguments.getLong("user_id");
        scrollToMessageId = arguments.getInt("message_id", 0);
        // Returns false when the id is 0, for example when neither key was supplied.
        return dialogId != 0;
    }

    @Override
    public View createView(Context context) {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        // Only a negative id is looked up as a chat; otherwise the title comes from the user's
        // name.
        TLRPC.Chat chat = dialogId < 0 ? controller.getChat(-dialogId) : null;
        actionBar.setTitle(chat != null ? chat.title : UserObject.getUserName(controller.getUser(dialogId)));
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, and it finishes the fragment.
                if (id == -1) finishFragment();
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        scrollView = new ScrollView(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listView);
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        // Loading starts only after fragmentView is set, because the reply handler drops any
        // response that arrives while fragmentView is null.
        loadMessages();
        return fragmentView;
    }

    private void loadMessages() {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer(dialogId);
        req.limit = 100;
        reqId = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // Cleared first, so onFragmentDestroy no longer targets a request that has already
            // finished.
            reqId = 0;
            // Errors, unexpected response types and replies that arrive after the view is gone all
            // stop here without touching the list.
            if (!(response instanceof TLRPC.messages_Messages) || fragmentView == null) return;
            TLRPC.messages_Messages res = (TLRPC.messages_Messages) response;
            MessagesController.getInstance(currentAccount).putUsers(res.users, false);
            MessagesController.getInstance(currentAccount).putChats(res.chats, false);
            ArrayList<TLRPC.Message> messages = new ArrayList<>(res.messages);
            View target = null;
            // Walking from the last element to the first appends the last element first, so it
            // ends up at the top of the column.
            for (int a = messages.size() - 1; a >= 0; a--) {
                View row = addMessage(messages.get(a));
                // If more than one row matches, the one added last, at the lowest index, becomes
                // the scroll target.
                if (messages.get(a).id == scrollToMessageId) {
                    // ANDing with 0x33ffffff keeps the colour's RGB and caps alpha at 0x33, so
                    // 0xff757575 becomes 0x33757575, a faint tint of the same colour.
                    row.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText6) & 0x33ffffff);
                    target = row;
                }
            }
            View scrollTarget = target;
            // Posting defers the scroll until the new rows have been laid out, when getTop returns
            // their real position.
            scrollView.post(() -> {
                if (scrollTarget != null) {
                    scrollView.scrollTo(0, scrollTarget.getTop());
                } else {
                    // Without a marked message the view jumps to the end of the list.
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        });
    }

    private View addMessage(TLRPC.Message message) {
        Context context = listView.getContext();
        TextView bubble = new TextView(context);
        bubble.setText(message.message);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bubble.setTextColor(Theme.getColor(Theme.key_chat_messageTextIn));
        bubble.setBackgroundColor(Theme.getColor(Theme.key_chat_inBubble));
        bubble.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
        FrameLayout row = new FrameLayout(context);
        // The wide right padding keeps each bubble off the right edge, while the bubble itself
        // only wraps its text.
        row.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(48), AndroidUtilities.dp(4));
        row.addView(bubble, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        listView.addView(row);
        // The row is returned rather than the bubble, so the highlight colour covers the full
        // width.
        return row;
    }

    @Override
    public void onFragmentDestroy() {
        ConnectionsManager.getInstance(currentAccount).cancelRequest(reqId, true);
        super.onFragmentDestroy();
    }
}
