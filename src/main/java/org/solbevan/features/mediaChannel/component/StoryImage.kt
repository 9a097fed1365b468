/*
 * Shows story pages in a horizontal pager that draws content only for the current page, and maps
 * touches to navigation or press callbacks. Screen size in pixels is worked out once, then a
 * pointer interop filter splits the area above the bottom seventh into left edge, right edge and
 * middle. The caller does the paging itself through nextPage and previousPage.
 */
package org.solbevan.features.mediaChannel.component

import android.annotation.SuppressLint
import android.view.MotionEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState

@SuppressLint("ClickableViewAccessibility")
@Composable
fun StoryImage(
    state: PagerState,
    onTap: (Boolean) -> Unit,
    content: @Composable (Int) -> Unit,
    nextPage:() -> Unit,
    previousPage:() -> Unit
) {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // remember has no keys, so these sizes are kept from the first composition and not recomputed
    // on later recompositions.
    val screenWidthPixels = remember {
        with(density) { configuration.screenWidthDp * density.density }
    }
    val screenHeightPixels = remember {
        with(density) { configuration.screenHeightDp * density.density }
    }
    val maxSize = remember { Offset(screenWidthPixels, screenHeightPixels) }

    // Touches above the bottom seventh: right edge goes forward, left edge goes back, elsewhere reports press state
    val modifier = Modifier.pointerInteropFilter { motionEvent ->
        val touch = IntOffset(motionEvent.x.toInt(), motionEvent.y.toInt())

        // Example: on a 1080 by 2400 pixel screen, a down at x 950, y 1000 is above 2057 and right
        // of about 926, so nextPage runs.
        if (motionEvent.action == MotionEvent.ACTION_DOWN && touch.y < maxSize.y - (maxSize.y / 7) && touch.x > maxSize.x - (maxSize.x / 7))
            nextPage()
        else if (motionEvent.action == MotionEvent.ACTION_DOWN && touch.y < maxSize.y - (maxSize.y / 7) && touch.x < maxSize.x / 7)
            previousPage()
        else if (touch.y < maxSize.y - (maxSize.y / 7)) {
            // An up on either edge also lands here, so onTap(false) can come without an earlier
            // onTap(true).
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    onTap(true)
                }

                MotionEvent.ACTION_UP -> {
                    onTap(false)
                }
            }
        } else
            return@pointerInteropFilter false
        return@pointerInteropFilter true
    }

    HorizontalPager(
        state = state,
        pageContent = {
            if (it == state.currentPage)
                content(it)
        },
        modifier = modifier
    )
}
