/*
 * Drives the Compose-based channel ad item against the test server, in both the AdChanelItem and
 * IrAdChanelItem copies. Each test attaches an item and calls sendRequest twice, a millisecond
 * apart. It then advances the looper past the idle delay and waits in settle until Host has
 * counted the expected number of isAdSet calls and the fade-in has had time to finish. Host
 * implements both callback interfaces, so one instance serves either copy, and its counters add up
 * across items within a test.
 */
package org.solbevan.ui.Components

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.solbevan.LaunchedApp
import org.solbevan.messenger.FileLoader
import org.solbevan.tgnet.TLRPC
import java.util.concurrent.TimeUnit
import ir.solbevan.ui.Components.AdChanelItem as IrAdChanelItem

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdChanelItemTest : LaunchedApp() {

    @get:Rule
    val compose = createEmptyComposeRule()

    /** The host's callback, for both copies. */
    private class Host : AdChanelItem.CallBack, IrAdChanelItem.CallBack {
        val clicked = ArrayList<TLRPC.Ads_Ad>()
        // Counts calls rather than the flag's value, so a repeated delivery still shows up as an
        // extra count.
        var adsSet = 0
        override fun onClick(ad: TLRPC.Ads_Ad) { clicked += ad }
        override fun onLongClick(ad: TLRPC.Ads_Ad) {}
        override fun isAdSet(isAdSet: Boolean) { adsSet++ }
    }

    private fun channel(id: Long) = TLRPC.TL_inputPeerChannel().apply { channel_id = id }

    /** Attaches the item, asks twice a moment apart (as a host may) and lets the idle delay pass. */
    private fun attachAndAsk(item: View, ask: () -> Unit) {
        activity.addContentView(item, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        compose.waitForIdle()
        ask()
        // One millisecond between the two asks, then two seconds, so any delay before the request
        // goes out has passed.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        ask()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    /** Waits until the host has been given that many ads, and lets the fade-in end. */
    private fun settle(host: Host, ads: Int = 1) {
        // waitForIdle runs on every poll so that Compose work leading to isAdSet keeps moving. The
        // ads count is cumulative for the host.
        waitUntil { compose.waitForIdle(); host.adsSet == ads }
        // Real time for the fade-in animation to end, followed by another idle wait.
        Thread.sleep(300)
        compose.waitForIdle()
    }

    @Test
    fun channelAdFadesInOnceExpandsCollapsesAndHandsClicksOn() {
        val host = Host()
        val item = AdChanelItem(channel(2001), 0, false, activity).apply { setCallBack(host) }
        attachAndAsk(item) { item.sendRequest() }
        settle(host)
        // Exactly once, even though sendRequest was called twice.
        assertEquals(1, host.adsSet)
        // the icon is the ad's photo, which FileLoader put on disk
        val photo = item.lastAd!!.photos[0]
        // The file FileLoader wrote for the first photo must hold the very bytes the server sent.
        assertArrayEquals(photo.bytes, FileLoader.getPathToAttach(photo, true).readBytes())
        compose.onNodeWithContentDescription("icon").assertIsDisplayed()
        compose.onNodeWithText("Read the City News digest").assertDoesNotExist()
        // state(false) expands the item to show its text and the Sponsored label; state(true)
        // later collapses it again.
        item.state(false)
        compose.onNodeWithText("Read the City News digest").assertIsDisplayed()
        compose.onNodeWithText("Sponsored").assertIsDisplayed()
        compose.onNodeWithContentDescription("icon").performClick()
        // A click hands the shown ad, id 305, to the host exactly once.
        assertEquals(305, host.clicked.single().id)
        item.state(true)
        compose.waitForIdle()
        compose.onNodeWithText("Read the City News digest").assertDoesNotExist()
    }

    @Test
    fun detachingCancelsTheRequestSent() {
        val host = Host()
        val item = AdChanelItem(channel(2001), 0, false, activity).apply { setCallBack(host) }
        // the server answers only once the item is gone
        synchronized(server.data) {
            attachAndAsk(item) { item.sendRequest() }
            assertTrue(item.isRequestSent)
            (item.parent as ViewGroup).removeView(item)
        }
        // Once the lock is released the reply may arrive. Real time plus an idle looper give it
        // the chance, and adsSet must still be 0.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(0, host.adsSet)
    }

    @Test
    fun anItemAttachedAgainShowsItsAdInBothCopies() {
        val host = Host()
        val org = AdChanelItem(channel(2001), 0, false, activity).apply { setCallBack(host) }
        val ir = IrAdChanelItem(channel(2003), 0, true, activity).apply { setCallBack(host) }
        // settle's target is i + 1 because the one Host counts ads from both items: 1 after the
        // first copy and 2 after the second.
        listOf<Pair<View, () -> Unit>>(org to org::sendRequest, ir to ir::sendRequest).forEachIndexed { i, (item, ask) ->
            // attached, detached and attached again: the new composition alone takes the ad
            activity.addContentView(item, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // The first composition is created and then discarded by the removal, before any ask
            // is made.
            compose.waitForIdle()
            (item.parent as ViewGroup).removeView(item)
            attachAndAsk(item, ask)
            settle(host, i + 1)
            compose.onNodeWithContentDescription("icon").assertIsDisplayed()
            (item.parent as ViewGroup).removeView(item)
        }
    }

    @Test
    fun anAdWithoutPhotosStillShowsInTheOtherCopy() {
        val host = Host()
        // The ad for channel 2003 carries no photos, yet the item must still show its text and
        // pass clicks on.
        val item = IrAdChanelItem(channel(2003), 0, true, activity).apply { setCallBack(host) }
        attachAndAsk(item) { item.sendRequest() }
        settle(host)
        assertEquals(1, host.adsSet)
        item.state(false)
        compose.onNodeWithText("Tech Daily picks").assertIsDisplayed()
        compose.onNodeWithContentDescription("icon").performClick()
        // The click hands on that channel's ad, id 306, exactly once.
        assertEquals(306, host.clicked.single().id)
    }
}
