/*
 * A fragment with two modes, fixed when its view is built. Without a search string it lists the
 * account's chats from MessagesController and rebuilds the list on each dialogs reload
 * notification. With one, it sends a single global message search to the server, caches the users
 * and chats that come back, and lists each found message under its chat's name. Both modes draw
 * rows into the same scrolling list, with a centered empty-state text behind it and a progress
 * spinner on top.
 */
package org.solbevan.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.MessageObject;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.MessagesStorage;
import org.solbevan.messenger.NotificationCenter;
import org.solbevan.messenger.R;
import org.solbevan.messenger.UserConfig;
import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.ActionBar;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.LayoutHelper;
import org.solbevan.ui.Components.SearchViewPager;

import java.util.ArrayList;

/** The chats list; given a search string, the messages that the server finds for it, each with its chat. */
public class DialogsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private String searchString;
    private int initialSearchType;
    /**
     * Id of the search request in flight; the response callback sets it back to 0.
     */
    private int searchReqId;
    /**
     * Replaced wholesale by each search response and read by showSearchResult.
     */
    private final ArrayList<MessageObject> searchResult = new ArrayList<>();

    private TextView emptyView;
    private ProgressBar progressView;
    private LinearLayout listView;

    public DialogsActivity(Bundle args) {
        super(args);
    }

    public void setCurrentAccount(int account) {
        currentAccount = account;
    }

    /** The text to search for when shown; null also clears the search handed on through {@link SearchViewPager}. */
    public void setSearchString(String string) {
        // Read when the view is created, so it must be set before the fragment is shown.
        searchString = string;
        if (string == null) {
            SearchViewPager.globalSearch = false;
            SearchViewPager.trendString = null;
        }
    }

    public void setInitialSearchType(int type) {
        initialSearchType = type;
    }

    @Override
    public boolean onFragmentCreate() {
        // A trend search handed on through SearchViewPager is used only when no string was set
        // directly. Clearing globalSearch makes it one-shot, though trendString itself stays.
        if (searchString == null && SearchViewPager.globalSearch && SearchViewPager.trendString != null) {
            searchString = SearchViewPager.trendString;
            SearchViewPager.globalSearch = false;
        }
        return true;
    }

    @Override
    public View createView(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        emptyView = new TextView(context);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText6));
        emptyView.setGravity(Gravity.CENTER);
        // Added first so that the list and the spinner draw over it; it shows through when the
        // list has no rows.
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        ScrollView scrollView = new ScrollView(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listView);
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        progressView = new ProgressBar(context);
        progressView.setVisibility(View.GONE);
        frameLayout.addView(progressView, LayoutHelper.createFrame(48, 48, Gravity.CENTER));
        fragmentView = frameLayout;

        // The mode is chosen once, here; a search string set afterwards doesn't switch it.
        if (searchString == null) {
            actionBar.setTitle(LocaleController.getString(R.string.Chats));
            // Subscribes before calling loadDialogs, then shows whatever is cached now; the
            // notification redraws the list once the load finishes.
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.dialogsNeedReload);
            MessagesController.getInstance(currentAccount).loadDialogs();
            showDialogs();
        } else {
            actionBar.setTitle(searchString);
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) finishFragment();
                }
            });
            search(searchString);
        }
        return fragmentView;
    }

    private void search(String query) {
        // Any earlier search is cancelled before a new one is sent, so at most one is in flight.
        ConnectionsManager.getInstance(currentAccount).cancelRequest(searchReqId, true);
        TLRPC.TL_messages_searchGlobalExt req = new TLRPC.TL_messages_searchGlobalExt();
        req.q = query;
        // Asks for the first page only: 20 messages from the start, with an empty peer as the
        // offset.
        req.limit = 20;
        req.offset_id = 0;
        req.offset_peer = new TLRPC.TL_inputPeerEmpty();
        progressView.setVisibility(View.VISIBLE);
        emptyView.setText(null);
        searchReqId = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            searchReqId = 0;
            // Cleared on every response, so an error or an unexpected response type leaves an
            // empty list and the NoResult text.
            searchResult.clear();
            if (response instanceof TLRPC.messages_Messages) {
                TLRPC.messages_Messages res = (TLRPC.messages_Messages) response;
                // Users and chats go into the controller so that showSearchResult can look up
                // names, and into storage as well.
                MessagesController.getInstance(currentAccount).putUsers(res.users, false);
                MessagesController.getInstance(currentAccount).putChats(res.chats, false);
                MessagesStorage.getInstance(currentAccount).putUsersAndChats(res.users, res.chats, true, true);
                for (TLRPC.Message message : res.messages) {
                    searchResult.add(new MessageObject(currentAccount, message, false, true));
                }
            }
            showSearchResult();
        });
    }

    private void showSearchResult() {
        // The response may arrive after the view is gone; in that case only the data is kept.
        if (fragmentView == null) return;
        progressView.setVisibility(View.GONE);
        listView.removeAllViews();
        MessagesController controller = MessagesController.getInstance(currentAccount);
        for (MessageObject messageObject : searchResult) {
            long dialogId = messageObject.getDialogId();
            // The dialog id's sign picks the lookup: -100 reads chat 100 and 100 reads user 100,
            // while 0 or a missing entry gives an empty title.
            TLRPC.Chat chat = dialogId < 0 ? controller.getChat(-dialogId) : null;
            TLRPC.User user = dialogId > 0 ? controller.getUser(dialogId) : null;
            addRow(chat != null ? chat.title : user != null ? user.first_name : "", messageObject.messageText);
        }
        // The empty text appears only when no message came back; otherwise it is cleared.
        emptyView.setText(searchResult.isEmpty() ? LocaleController.getString(R.string.NoResult) : null);
    }

    /** The chats, each with its last message. */
    private void showDialogs() {
        listView.removeAllViews();
        MessagesController controller = MessagesController.getInstance(currentAccount);
        for (TLRPC.Dialog dialog : controller.dialogs) {
            // A dialog with no cached message gets a row with an empty second line.
            TLRPC.Message message = controller.getDialogMessage(dialog);
            if (dialog.peer.channel_id != 0) {
                TLRPC.Chat chat = controller.getChat(dialog.peer.channel_id);
                addRow(chat == null ? "" : chat.title, message == null ? null : message.message);
            } else {
                TLRPC.User user = controller.getUser(dialog.peer.user_id);
                // The account's own dialog is labeled Saved Messages instead of with its user's
                // name.
                boolean self = dialog.peer.user_id == UserConfig.getInstance(currentAccount).getClientUserId();
                addRow(self ? LocaleController.getString(R.string.SavedMessages) : user == null ? "" : user.first_name, message == null ? null : message.message);
            }
        }
        emptyView.setText(controller.dialogs.isEmpty() ? LocaleController.getString(R.string.NoChats) : null);
    }

    private void addRow(String title, CharSequence message) {
        Context context = listView.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(10), AndroidUtilities.dp(16), AndroidUtilities.dp(10));
        TextView name = new TextView(context);
        name.setText(title);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setTextColor(Theme.getColor(Theme.key_chats_name));
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.addView(name);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Theme.getColor(Theme.key_chats_message));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Message text is capped at two lines so that long messages keep the rows short.
        text.setMaxLines(2);
        row.addView(text);
        listView.addView(row);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only list mode registers for this; the fragmentView check skips rebuilds before the view
        // exists.
        if (id == NotificationCenter.dialogsNeedReload && fragmentView != null) {
            showDialogs();
        }
    }

    @Override
    public void onFragmentDestroy() {
        // Cancels a search still in flight and drops the observer; in search mode the observer was
        // never added.
        ConnectionsManager.getInstance(currentAccount).cancelRequest(searchReqId, true);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.dialogsNeedReload);
        super.onFragmentDestroy();
    }
}
