/*
 * Runs dialog search through DialogsActivity against the test server and reads back the shown
 * texts. search presents the fragment and polls until its view exists and the progress bar, taken
 * as the last child of the fragment view, is no longer shown; it then collects every text in the
 * view. The SearchViewPager statics globalSearch and trendString carry a search into a new
 * fragment, and the tests check that this hand-off clears them. The last test checks that a
 * cancelled request's reply never reaches its callback.
 */
package org.solbevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.solbevan.LaunchedApp;
import org.solbevan.messenger.UserConfig;
import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.Components.SearchViewPager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DialogsActivityTest extends LaunchedApp {

    private ArrayList<String> search(DialogsActivity fragment) {
        activity.presentFragment(fragment);
        // The null check must come first, because findProgress on a null view would throw.
        waitUntil(() -> fragment.getFragmentView() != null && !findProgress(fragment).isShown());
        return texts(fragment.getFragmentView());
    }

    private static ProgressBar findProgress(DialogsActivity fragment) {
        android.view.ViewGroup root = (android.view.ViewGroup) fragment.getFragmentView();
        // Depends on the progress bar being the last child of the root; any view added after it
        // makes the cast fail.
        return (ProgressBar) root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void hashtagSearchListsExactlyTheMessagesCarryingIt() {
        DialogsActivity fragment = new DialogsActivity(null);
        fragment.setSearchString("#traffic");
        ArrayList<String> shown = search(fragment);
        assertTrue(shown.contains("City News"));
        assertTrue(shown.contains("Road works on Elm Street until Monday #traffic"));
        assertTrue(shown.contains("Morning traffic update: the bridge is open again #traffic @citynews"));
        // the chat and the text of each of the two messages, nothing else
        assertEquals(4, shown.size());
    }

    @Test
    public void termThatNothingCarriesShowsEmptyState() {
        DialogsActivity fragment = new DialogsActivity(null);
        fragment.setSearchString("#nothinghere");
        ArrayList<String> shown = search(fragment);
        // Only the no-result string is shown, with no chat or message text.
        assertEquals(1, shown.size());
        assertEquals(activity.getString(org.solbevan.messenger.R.string.NoResult), shown.get(0));
    }

    @Test
    public void handOffThroughSearchViewPagerAndItsClearing() {
        SearchViewPager.globalSearch = true;
        SearchViewPager.trendString = "#food";
        DialogsActivity fragment = new DialogsActivity(null);
        // With globalSearch set, the fragment searches trendString, and once it has used the
        // hand-off, globalSearch reads false.
        assertTrue(search(fragment).contains("Night market opens on Friday #food #weekend https://market.example.org/friday"));
        assertFalse(SearchViewPager.globalSearch);

        SearchViewPager.globalSearch = true;
        // A null search string on a fresh, unpresented fragment also clears both statics.
        new DialogsActivity(null).setSearchString(null);
        assertFalse(SearchViewPager.globalSearch);
        assertEquals(null, SearchViewPager.trendString);
    }

    @Test
    public void cancelledRequestsReplyIsDropped() throws Exception {
        AtomicBoolean delivered = new AtomicBoolean();
        AtomicBoolean second = new AtomicBoolean();
        TLRPC.TL_messages_searchGlobalExt req = new TLRPC.TL_messages_searchGlobalExt();
        req.q = "#tech";
        ConnectionsManager connections = ConnectionsManager.getInstance(UserConfig.selectedAccount);
        // cancelRequest with true must drop this callback. The identical second request acts as a
        // marker: once its reply arrives, the first reply would have arrived too if it were going
        // to be delivered.
        int id = connections.sendRequest(req, (response, error) -> delivered.set(true));
        connections.cancelRequest(id, true);
        connections.sendRequest(req, (response, error) -> second.set(true));
        waitUntil(second::get);
        // Runs anything still posted to the main thread before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(delivered.get());
    }
}
