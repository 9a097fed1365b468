/*
 * Tests three text helpers without launching the app. CodepointsLengthInputFilter limits an
 * EditText by code points, DotDividerSpan draws a dot and reports its width, and
 * findEntityFromText turns hashtags, mentions and URLs in plain text into TLRPC entities with
 * offsets and lengths.
 */
package ir.solbevan.ui.Components

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.solbevan.features.util.findEntityFromText
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.tgnet.TLRPC

@RunWith(RobolectricTestRunner::class)
class TextToolsTest {

    @Test
    fun inputIsCutAtTheLimitCountingEmojiAsOne() {
        val edit = EditText(ApplicationProvider.getApplicationContext())
        // The limit is 4 code points. "ab" plus two emoji, each a surrogate pair of two chars,
        // makes 6 chars that are kept, and the third emoji is dropped.
        edit.filters = arrayOf(object : CodepointsLengthInputFilter(4) {})
        edit.setText("ab\uD83D\uDE00\uD83D\uDE00\uD83D\uDE00")
        assertEquals("ab\uD83D\uDE00\uD83D\uDE00", edit.text.toString())
    }

    @Test
    fun dotIsDrawnInTheTextColourAtItsLinesMiddle() {
        val circles = ArrayList<Pair<Float, Int>>()
        // Records the centre y and paint colour of each circle instead of drawing it.
        val canvas = object : Canvas() {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
                circles += cy to paint.color
            }
        }
        val span = DotDividerSpan()
        val paint = Paint().apply { color = Color.RED }
        // With top 0, baseline 15 and bottom 20, the centre is expected at 10, the middle of top
        // and bottom rather than near the baseline; the second call, with top 20 and bottom 40,
        // gives 30.
        span.draw(canvas, "a · b", 2, 3, 0f, 0, 15, 20, paint)
        // The colour changes between the draws, which shows that the span reads the paint's colour
        // at each draw.
        paint.color = Color.TRANSPARENT
        span.draw(canvas, "a · b", 2, 3, 0f, 20, 35, 40, paint)
        assertEquals(listOf(10f to Color.RED, 30f to Color.TRANSPARENT), circles)
        // getSize reports a width of 3 dp.
        assertEquals(AndroidUtilities.dp(3f), span.getSize(paint, "a · b", 2, 3, null))
    }

    @Test
    fun hashtagsMentionsAndLinksBecomeEntitiesAtTheirOffsets() {
        val entities = findEntityFromText("see #news by @bob at https://news.example.org/a")
        assertEquals(listOf(TLRPC.TL_messageEntityHashtag::class, TLRPC.TL_messageEntityMention::class, TLRPC.TL_messageEntityUrl::class),
            entities.map { it::class })
        // Offsets are char indices into the input: # at 4, @ at 13 and https at 21. The url field
        // holds the matched text including its sign, and the lengths 5, 4 and 26 are those
        // strings' lengths.
        assertEquals(listOf("#news" to 4, "@bob" to 13, "https://news.example.org/a" to 21), entities.map { it.url to it.offset })
        assertEquals(listOf(5, 4, 26), entities.map { it.length })
    }

    @Test
    fun signsInsideAWordMakeNoEntity() {
        // An @ inside an e-mail address and the # in C#7 produce no entity; only the # that starts
        // a word does.
        assertEquals(listOf("#tag"), findEntityFromText("mail bob@example.org on C#7 #tag").map { it.url })
    }
}
