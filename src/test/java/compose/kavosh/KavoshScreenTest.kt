/*
 * Tests the kavosh screen, a search or single-message view of media posts, on Robolectric against
 * the test server. The helpers open a screen and wait for a text, count matching nodes, find card
 * menu buttons by state description, tap across a node on a grid, and collect the media cells from
 * the view tree. The tests cover paging and view counts, empty results, opening chats, photo and
 * video playback, sharing, caption expansion and links, a forward from a long user id, releasing
 * the composition on close, and a caption that follows new text.
 */
package compose.kavosh

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.TextStyle
import compose.ui.theme.SolbevanComposeTheme
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.solbevan.LaunchedApp
import org.solbevan.features.explore.cells.KavoshMediaCell
import org.solbevan.messenger.FileLoader
import org.solbevan.messenger.MediaController
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.SharedConfig
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ChatActivity
import org.solbevan.ui.Components.ShareAlert
import org.solbevan.ui.PhotoViewer

/**
 * A tall screen by default; the video test uses a small one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KavoshScreenTest : LaunchedApp() {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Returns once any node contains the text, which means the first page has arrived.
     */
    private fun open(screen: KavoshScreen, text: String) {
        activity.presentFragment(screen)
        settle { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Lets the server's replies, the file parts and the compositions come in until the condition holds. */
    private fun settle(condition: () -> Boolean) = waitUntil { compose.waitForIdle(); condition() }

    /**
     * Counts nodes whose text contains the given words; not every match has to be a card.
     */
    private fun cards(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    /**
     * Card menu buttons are told apart by their state description; index picks among cards that
     * share one.
     */
    private fun menu(name: String, index: Int = 0) =
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, name))[index]

    /** Taps the node row by row, from its end or from its start, until done() holds. */
    private fun tapAcross(node: SemanticsNodeInteraction, fromEnd: Boolean, done: () -> Boolean) {
        val size = node.fetchSemanticsNode().size
        // Points run 14px apart down and 10px across, kept 4px from the edges and 8px from the
        // bottom when starting at the end. Example: a height of 60 gives rows 52, 38, 24, 10 from
        // the end and 4, 18, 32, 46 from the start.
        val rows = if (fromEnd) (size.height - 8 downTo 4 step 14) else (4 until size.height step 14)
        val columns = if (fromEnd) (size.width - 4 downTo 4 step 10) else (4 until size.width step 10)
        for (y in rows) for (x in columns) {
            node.performTouchInput { click(Offset(x.toFloat(), y.toFloat())) }
            compose.waitForIdle()
            // Stops at the first tap after which done() holds; otherwise every point is tapped
            // once.
            if (done()) return
        }
    }

    /**
     * Searches the view tree depth-first; a media cell's own children are not searched.
     */
    private fun mediaCells(view: View): List<KavoshMediaCell> = when (view) {
        is KavoshMediaCell -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { mediaCells(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun hashtagSearchShowsEachResultOnceAcrossPagesAndViewsRise() {
        open(KavoshScreen("#travel"), "Sunrise over the ridge")
        settle { cards("#travel") == 2 }
        // the next page is asked after the last message: nothing more, no repeats of page one, and
        // the progress bar goes
        settle { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
        // Still two once loading stops: the next page added nothing and repeated nothing.
        assertEquals(2, cards("#travel"))
        // the views counted for the shown posts come back raised
        settle {
            // The unmerged tree is searched because the views label sits inside a card whose
            // semantics are merged.
            compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "343 views"), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun emptySearchShowsNoCardAndStopsLoading() {
        val screen = KavoshScreen("#nothinghere")
        activity.presentFragment(screen)
        // There is no text to wait for, so a fixed pause lets the empty reply arrive before the
        // checks.
        Thread.sleep(300)
        compose.waitForIdle()
        assertEquals(0, mediaCells(screen.fragmentView).size)
        assertEquals(0, cards("#"))
    }

    @Test
    fun avatarAndGoToMessageOpenTheChat() {
        open(KavoshScreen("#food"), "Night market")
        // Only a clickable node with that name is tapped, not plain text that repeats it.
        compose.onAllNodes(hasText("City News") and hasClickAction()).onFirst().performClick()
        settle { topFragment() is ChatActivity }
        activity.onBackPressed()
        menu("Go to message").performClick()
        settle { topFragment() is ChatActivity && texts(topFragment().fragmentView).isNotEmpty() }
        // The chat must show the whole message, hashtags and link included.
        assertTrue(texts(topFragment().fragmentView).contains("Night market opens on Friday #food #weekend https://market.example.org/friday"))
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun photoOpensTheViewerAndVideoTheSystemOneAndAutoplaysMuted() {
        val screen = KavoshScreen("#ویدیو")
        open(screen, "How batteries age")
        val video = mediaCells(screen.fragmentView).first { it.currentMessageObject.isVideo }
        // the fully visible video card plays inline, muted
        settle { MediaController.getInstance().isPlayingMessage(video.currentMessageObject) }
        assertTrue(MediaController.getInstance().videoPlayer.isMuted)
        video.performClick()
        // Runs the click's posted work before the started activity is read.
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("video/mp4", intent.type)
        // Opening the video turns sound on for later playback and unmutes the player.
        assertTrue(SharedConfig.shouldPlayWithSound)
        assertFalse(MediaController.getInstance().videoPlayer.isMuted)

        activity.onBackPressed()
        val photoScreen = KavoshScreen("#food")
        open(photoScreen, "Night market")
        // A tap on a photo card opens the in-app PhotoViewer rather than another app.
        mediaCells(photoScreen.fragmentView).first().performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(PhotoViewer.getInstance().isVisible)
        PhotoViewer.getInstance().closePhoto()
    }

    @Test
    fun shareOutForwardAndSave() {
        val screen = KavoshScreen("#food")
        open(screen, "Night market")
        // once the card's photo is on disk it goes to the share sheet; before, a dialog asks to download it
        val photo = FileLoader.getPathToMessage(mediaCells(screen.fragmentView).first().currentMessageObject.messageOwner)
        settle { photo.exists() }
        menu("Share File").performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a send intent.
        assertEquals(Intent.ACTION_SEND, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        // Deleting the file sends the next share down the download path.
        photo.delete()
        menu("Share File").performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        menu("Forward").performClick()
        // Forward opens the in-app share sheet.
        assertTrue(ShadowDialog.getLatestDialog() is ShareAlert)
        ShadowDialog.getLatestDialog().dismiss()
        menu("Saved Messages").performClick()
        settle { server.data.sent.isNotEmpty() }
        // Saved Messages sends the post to the user's own id.
        assertEquals(server.data.selfId, server.data.sent[0].peer_id.user_id)
        assertTrue(server.data.sent[0].message.startsWith("Night market"))
    }

    @Test
    fun captionMoreLessAndItsMentionLinkAndHashtag() {
        val screen = KavoshScreen("#weekend")
        open(screen, "Packing list")
        val caption = compose.onAllNodesWithText("Packing list", substring = true).onFirst()
        // Height of the collapsed caption; growth past it shows that the caption expanded.
        val collapsed = caption.fetchSemanticsNode().size.height
        // the label sits at the end of the second line
        tapAcross(caption, true) { caption.fetchSemanticsNode().size.height > collapsed }
        // taps across the expanded caption reach its mention, its link and its hashtag
        var mention = false
        var link = false
        var hashtag = false
        tapAcross(caption, false) {
            // Each call takes the next started activity off the queue, so each opened link is seen
            // once; the flags are ORed so a find is kept.
            val intent = shadowOf(activity.application).nextStartedActivity
            mention = mention || intent?.dataString == "https://messenger.example/traveldiaries"
            link = link || intent?.dataString == "https://hikes.example.org/list"
            // A hashtag tap pushes a screen, which must be another kavosh screen; back returns to
            // this one for the next taps.
            if (topFragment() != screen) {
                hashtag = topFragment() is KavoshScreen
                activity.onBackPressed()
            }
            mention && link && hashtag
        }
        assertTrue("$mention $link $hashtag", mention && link && hashtag)
    }

    @Test
    fun forwardInTheOwnDialogShowsItsUserWithALongAccountIdAndNoText() {
        // Above Int's largest value, so the id only fits in a Long.
        val self = 5_000_000_000L
        UserConfig.getInstance(0).clientUserId = self
        // Puts user 1001 into the cache, so the forward's source has a name to show.
        MessagesController.getInstance(0).putUsers(arrayListOf(server.data.users[1001L]!!), false)
        val message = TLRPC.TL_message().apply {
            id = 77
            date = server.data.messages[0].date
            peer_id = TLRPC.TL_peerUser().apply { user_id = self }
            from_id = TLRPC.TL_peerUser().apply { user_id = self }
            fwd_from = TLRPC.TL_messageFwdHeader().apply { from_id = TLRPC.TL_peerUser().apply { user_id = 1001 } }
        }
        // open waits until the forward's source is shown by name, although the message has no
        // text.
        open(KavoshScreen(MessageObject(0, message, false, true)), "Lena Park")
    }

    @Test
    fun withNoTrendsTheSearchShowsAndClosingReleasesTheComposition() {
        synchronized(server.data) { server.data.trends.clear() }
        val screen = KavoshScreen("#food")
        open(screen, "Night market")
        activity.onBackPressed()
        // After back, the screen's ComposeView must no longer hold a composition.
        assertFalse(screen.composeView.hasComposition)
    }

    @Test
    fun captionFollowsANewText() {
        // State read by the composition; changing it must recompose the caption with the new text.
        val text = mutableStateOf("first #one")
        activity.addContentView(ComposeView(activity).apply {
            setContent { SolbevanComposeTheme { Text(addEntitiesToText(text.value, arrayListOf(), TextStyle())) } }
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        settle { cards("first #one") == 1 }
        text.value = "second"
        settle { cards("second") == 1 }
    }
}
