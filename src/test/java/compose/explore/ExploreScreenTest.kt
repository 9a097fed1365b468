/*
 * Drives the explore screen on Robolectric with native graphics, and checks it through Compose
 * semantics and the test server's records in server.data. Each test presents the screen in the
 * launched app's activity; settle then polls until Compose is idle and a condition holds. Texts
 * are found both as shown text and as state descriptions, since posts expose theirs that way. The
 * checks cover paging without repeats, ad view and action reports, taps that open other screens,
 * the hashtag text component and the lives row.
 */
package compose.explore

import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import compose.explore.components.HashtagsMentionsTextView
import compose.kavosh.KavoshScreen
import ir.solbevan.ui.TrendWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.solbevan.LaunchedApp
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.UserConfig
import org.solbevan.ui.LiveVideoViewer

/**
 * The tall screen lets the first page and its posts lay out at once; one test overrides it with a
 * short one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExploreScreenTest : LaunchedApp() {

    /**
     * An empty rule, because the Compose content lives in fragments the activity presents rather
     * than in content the rule sets.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Compose is idled before each check, so recompositions after the server's replies are seen.
     */
    private fun settle(condition: () -> Boolean) = waitUntil { compose.waitForIdle(); condition() }

    /** Nodes that show the text, or (posts) read it out. */
    private fun withText(text: String) = SemanticsMatcher("shows $text") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(text) } == true ||
            node.config.getOrNull(SemanticsProperties.StateDescription)?.contains(text) == true
    }

    /**
     * Counts matches in the merged tree; tests compare the count to 1 to catch a post repeated
     * across pages.
     */
    private fun shown(text: String) = compose.onAllNodes(withText(text)).fetchSemanticsNodes().size

    /**
     * Returns once the three marker texts are all shown, so a test starts from a loaded first
     * page.
     */
    private fun open(): ExploreScreen {
        val screen = ExploreScreen()
        activity.presentFragment(screen)
        settle { shown("How batteries age") > 0 && shown("Coffee Corner") > 0 && shown("traffic") > 0 }
        return screen
    }

    /**
     * The paging progress bar carries a range, so no node with one means loading has stopped.
     */
    private val progress = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    @Test
    fun showsPostsTrendsAndAdsAndPagesOnceUntilAnEmptyPage() {
        open()
        assertEquals(1, shown("The old tram line"))
        // the server's two posts come once; the page after them is empty and the bar goes
        settle { compose.onAllNodes(progress).fetchSemanticsNodes().isEmpty() }
        assertEquals(1, shown("How batteries age"))
        // an ad without photos shows too, and each shown ad's view is reported once
        assertEquals(1, shown("Concert tickets on sale"))
        // Sorted because reports may arrive in any order; the second check after a short pause
        // shows that no late duplicate report comes in.
        settle { server.data.adViews.sorted() == listOf(301, 302, 303) }
        Thread.sleep(200)
        compose.waitForIdle()
        assertEquals(listOf(301, 302, 303), server.data.adViews.sorted())
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp")
    fun onAShortScreenTheBarShowsOnlyWhileAPageLoads() {
        activity.presentFragment(ExploreScreen())
        // the posts come below the end in view: nothing loads, and the bar goes
        settle { shown("traffic") > 0 && compose.onAllNodes(progress).fetchSemanticsNodes().isEmpty() }
        // The target is the vertical list, told apart from horizontal rows by its vertical scroll
        // range. Scrolling to item 4 brings the posts into view and so asks for them.
        compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToIndex(4)
        settle { shown("How batteries age") == 1 && compose.onAllNodes(progress).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun noTrendGroupsLeaveTheHashtagRowOutAndAPostTextFollowsItsText() {
        // Locked on server.data because the server reads it from its own thread.
        synchronized(server.data) { server.data.trends.clear() }
        activity.presentFragment(ExploreScreen())
        settle { shown("How batteries age") > 0 && shown("Coffee Corner") > 0 }
        // With no trend groups, the row and its More label are left out.
        assertEquals(0, shown("More"))
        // a post's text that changes: a tap gives the new text's hashtag
        var text by mutableStateOf("#old")
        val tapped = ArrayList<String?>()
        val onTap: (String?) -> Unit = { tapped += it }
        activity.addContentView(ComposeView(activity).apply {
            setContent { HashtagsMentionsTextView(text = text, entities = ArrayList(), maxLines = 1, enableClick = true, onClick = onTap) }
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        compose.waitForIdle()
        text = "#new"
        compose.waitForIdle()
        // The tap must report the hashtag of the current text, not of the first one composed.
        compose.onNode(withText("#new")).performClick()
        assertEquals(listOf("#new"), tapped)
        // an '@' inside a word makes no link: a tap on it gives nothing
        text = "xx@yy"
        compose.waitForIdle()
        compose.onNode(withText("xx@yy")).performClick()
        assertEquals(listOf("#new"), tapped)
    }

    @Test
    fun postHashtagMoreAndAdTaps() {
        val screen = open()
        compose.onAllNodes(withText("The old tram line")).onFirst().performClick()
        assertTrue(topFragment() is KavoshScreen)
        activity.onBackPressed()
        // a hashtag pill lists that hashtag's posts
        compose.onAllNodesWithText("traffic").onFirst().performClick()
        assertTrue(topFragment() is KavoshScreen)
        settle { shown("Road works on Elm Street") == 1 && shown("Morning traffic update") == 1 }
        activity.onBackPressed()
        compose.onAllNodesWithText("More").onFirst().performClick()
        assertTrue(topFragment() is TrendsScreen)
        activity.onBackPressed()
        // With showNewTrend set, More opens the web trends page instead of the trends screen.
        MessagesController.getInstance(UserConfig.selectedAccount).showNewTrend = true
        compose.onAllNodesWithText("More").onFirst().performClick()
        assertTrue(topFragment() is TrendWebViewActivity)
        topFragment().finishFragment()
        // The explore screen stayed below the pages opened from it.
        assertEquals(screen, topFragment())
        compose.onAllNodesWithText("Bike rentals", substring = true).onFirst().performClick()
        settle { server.data.adActions == listOf(302) }
    }

    @Test
    fun livesInTheActionBarOpenTheViewerOrTheOwnLive() {
        // Lives come from the loaded chats, so the dialogs must be loaded before the screen opens.
        waitUntil { MessagesController.getInstance(UserConfig.selectedAccount).dialogsLoaded }
        val screen = open()
        settle { screen.livesChat.value?.size == 2 }
        settle { shown("LIVE") == 2 }
        // the lives row lies wholly inside the action bar, below the status bar
        screen.getActionBar().let { bar -> bar.getChildAt(0).let { assertTrue(it.top >= AndroidUtilities.statusBarHeight && it.bottom <= bar.height) } }
        compose.onAllNodesWithText("LIVE").onFirst().performClick()
        // two lives: the dialog lists them, and a tap opens the viewer
        settle { shown("Live streams") == 1 }
        // The name also shows in the row behind the dialog, so the last match is tapped.
        compose.onAllNodesWithText("Tech Daily").onLast().performClick()
        settle { LiveVideoViewer.getInstance().isVisible }
        LiveVideoViewer.getInstance().close()
        // the user's own live opens as the broadcast
        MessagesController.getInstance(UserConfig.selectedAccount).apply { liveDialogId = -2002; liveDialogMsgId = 9 }
        screen.openLive(MessagesController.getInstance(UserConfig.selectedAccount).getChat(2002L)!!)
        assertTrue(LiveVideoViewer.getInstance().isVisible)
        LiveVideoViewer.getInstance().close()

        // once destroyed, the screen hears no more reloads
        screen.finishFragment()
        // Cleared by hand after finishing. A reload that still reached the screen would fill it
        // again, so it must stay empty after loadDialogs and the wait.
        screen.livesChat.value = emptyList()
        MessagesController.getInstance(UserConfig.selectedAccount).loadDialogs()
        Thread.sleep(300)
        compose.waitForIdle()
        assertEquals(emptyList<Any>(), screen.livesChat.value)
    }
}
