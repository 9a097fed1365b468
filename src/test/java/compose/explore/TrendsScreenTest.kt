/*
 * Checks the trends screen on Robolectric against the test server: what it shows, the ad reports
 * and taps, the map section, trend searches and the lives pill. Texts are matched as substrings,
 * and settle polls with Compose idled between checks.
 */
package compose.explore

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.solbevan.LaunchedApp
import org.solbevan.map.MapActivity
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.UserConfig
import org.solbevan.ui.DialogsActivity
import org.solbevan.ui.LiveVideoViewer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrendsScreenTest : LaunchedApp() {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun settle(condition: () -> Boolean) = waitUntil { compose.waitForIdle(); condition() }

    /**
     * A substring match, so the count includes every node whose text contains the given words.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    private fun open(): TrendsScreen {
        val screen = TrendsScreen()
        activity.presentFragment(screen)
        // Waits for a section title, an ad and the map section, so a test starts with every part
        // loaded.
        settle { shown("This week") > 0 && shown("Coffee Corner") > 0 && shown("Places near you") > 0 }
        return screen
    }

    @Test
    fun showsAdsMapAndTrendGroupsAndATrendTapSearchesItsTitle() {
        val screen = open()
        assertEquals(1, shown("Weekend"))
        compose.onAllNodesWithText("Travel").onFirst().performClick()
        val top = topFragment()
        assertTrue(top is DialogsActivity)
        // A trend tap replaces the trends screen with a chat search for the trend's title, rather
        // than pushing the search on top of it.
        assertFalse(activity.actionBarLayout.fragmentsStack.contains(screen))
        // The search's results must include the message that carries the trend's hashtags.
        settle { texts(top.fragmentView).contains("Sunrise over the ridge #travel #mountains") }
    }

    @Test
    fun mapSectionAndAdsGoToTheirActions() {
        open()
        // All three ads report a view before one is tapped; the tap reports an action for ad 302
        // only.
        settle { server.data.adViews.sorted() == listOf(301, 302, 303) }
        compose.onAllNodesWithText("Bike rentals", substring = true).onFirst().performClick()
        settle { server.data.adActions == listOf(302) }
        // The map section is found by its content description.
        compose.onAllNodesWithContentDescription("Places near you").onFirst().performClick()
        assertTrue(topFragment() is MapActivity)
    }

    @Test
    fun livesPillOpensTheLives() {
        waitUntil { MessagesController.getInstance(UserConfig.selectedAccount).dialogsLoaded }
        val screen = open()
        // The pill counts the lives, here two.
        settle { shown("2 lives") == 1 }
        // the lives pill lies wholly inside the action bar, below the status bar
        screen.getActionBar().let { bar -> bar.getChildAt(0).let { assertTrue(it.top >= AndroidUtilities.statusBarHeight && it.bottom <= bar.height) } }
        compose.onAllNodesWithText("2 lives", substring = true).onFirst().performClick()
        settle { shown("Live streams") == 1 }
        compose.onAllNodesWithText("Travel Diaries").onFirst().performClick()
        settle { LiveVideoViewer.getInstance().isVisible }
        LiveVideoViewer.getInstance().close()
    }
}
