/*
 * Shows a full-screen black story viewer: a pager of caller-drawn pages under a row with one
 * indicator per page. Stories owns the current page index and the pause flag. Taps reported
 * through StoryImage move the pager one page either way, and each indicator's callback in
 * ListOfIndicators advances it. Every page change is written back to Stories, whose key block then
 * rebuilds the indicator row so that the row's own remembered page starts from the new index.
 * onComplete runs after the last page on either path.
 */
package compose.mediaChannel.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
@Composable
fun Stories(
    currentHighIndex: Int,
    numberOfPages: Int,
    indicatorModifier: Modifier = Modifier
        .padding(top = 24.dp, bottom = 12.dp)
        .clip(RoundedCornerShape(12.dp)),
    spaceBetweenIndicator: Dp = 4.dp,
    indicatorBackgroundColor: Color = Color.LightGray,
    indicatorProgressColor: Color = Color.White,
    slideDurationInSeconds: List<Long>,
    touchToPause: Boolean = true,
    hideIndicators: Boolean = false,
    onEveryStoryChange: ((Int) -> Unit)? = null,
    onComplete: () -> Unit,
    content: @Composable (index: Int) -> Unit
) {
    // The pager starts at currentHighIndex, which must lie in 0 until numberOfPages, the same
    // range used to index slideDurationInSeconds below.
    val pagerState = rememberPagerState(
        pageCount = numberOfPages,
        initialPage = currentHighIndex
    )
    val coroutineScope = rememberCoroutineScope()
    // This is the source of truth for the shown page. It is seeded once from currentHighIndex, so
    // later changes to that argument do not move the viewer.
    var currentPage by remember {
        mutableStateOf(currentHighIndex)
    }
    // The flag is passed to every indicator and changes only when touchToPause is true.
    var pauseTimer by remember {
        mutableStateOf(false)
    }
    // The clickable with no indication and an empty handler takes taps on the background without
    // showing a ripple.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                remember { MutableInteractionSource() },
                indication = null
            ) { }
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        StoryImage(
            pagerState = pagerState,
            pauseTimer = {
                if (touchToPause) {
                    pauseTimer = it
                }
            },
            content = content,
            nextOnClick = {
                if (currentPage != numberOfPages - 1) {
                    // The index is incremented inside the coroutine and the pager then animates to
                    // it. Unlike the indicator path, this path does not call onEveryStoryChange.
                    coroutineScope.launch {
                        pagerState.animateScrollToPage(++currentPage)
                    }
                } else {
                    // On the last page, a forward tap ends the viewer instead of scrolling.
                    onComplete()
                }
            },
            prevOnClick = {
                if (currentPage != 0) {
                    // Going back stops at page 0 and calls no callback.
                    coroutineScope.launch {
                        pagerState.animateScrollToPage(--currentPage)
                    }
                }
            }
        )
        // Rebuild the indicators (and their remembered page) whenever the page changes
        key(currentPage) {
            Row(
                modifier =
                if (hideIndicators)
                    Modifier.fillMaxWidth()
                else
                    Modifier
                        .fillMaxWidth()
                        .background(
                            Color.Black
                        ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Spacer padding applies on both sides, so each gap is twice spaceBetweenIndicator
                // wide, for example 8.dp with the 4.dp default.
                Spacer(modifier = Modifier.padding(spaceBetweenIndicator))
                // slideDurationInSeconds is indexed by the current page, so it needs at least
                // numberOfPages entries. Every indicator in the row receives that single duration.
                ListOfIndicators(
                    currentHighIndex = currentPage,
                    numberOfPages = numberOfPages,
                    modifier = indicatorModifier,
                    indicatorBackgroundColor = indicatorBackgroundColor,
                    indicatorProgressColor = indicatorProgressColor,
                    slideDurationInSeconds[currentPage],
                    pauseTimer,
                    hideIndicators,
                    coroutineScope,
                    pagerState,
                    spaceBetweenIndicator, onEveryStoryChange, onComplete) {
                    // Writing the page here changes the key above, which disposes this row and
                    // composes a new one.
                    currentPage = it
                }
            }
        }
    }
}

@OptIn(ExperimentalPagerApi::class)
@Composable
private fun RowScope.ListOfIndicators(
    currentHighIndex: Int,
    numberOfPages: Int,
    modifier: Modifier,
    indicatorBackgroundColor: Color,
    indicatorProgressColor: Color,
    slideDurationInSeconds: Long,
    pauseTimer: Boolean,
    hideIndicators: Boolean,
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    spaceBetweenIndicator: Dp,
    onEveryStoryChange: ((index: Int) -> Unit)? = null,
    onComplete: () -> Unit,
    changeCurrentPage: (index: Int) -> Unit
) {
    // The indicator callback increments this local copy. Because the row is keyed by page, the
    // copy is reset on each rebuild.
    var currentPage by remember {
        mutableStateOf(currentHighIndex)
    }
    for (n in 0 until numberOfPages) {
        LinearIndicator(
            modifier = modifier.weight(1f),
            currentPage == n,
            if (n < currentPage) {
                indicatorProgressColor
            } else {
                indicatorBackgroundColor
            },
            indicatorProgressColor,
            slideDurationInSeconds,
            pauseTimer,
            hideIndicators
        ) {
            // The coroutine runs in the Stories scope, so it keeps going after changeCurrentPage
            // triggers the rebuild that disposes this row. With 3 pages on page 0, the local page
            // becomes 1, onEveryStoryChange(1) fires and the pager scrolls to 1. On page 2 it
            // becomes 3, the caller gets minOf(3, 2) = 2, no scroll happens and onComplete runs.
            coroutineScope.launch {
                // The page is advanced here and also reported to the caller, which rebuilds this
                // row under the new key. Past the last page the caller keeps the last one, so its
                // duration lookup stays in range.
                changeCurrentPage(minOf(++currentPage, numberOfPages - 1))
                if (currentPage < numberOfPages) {
                    onEveryStoryChange?.invoke(currentPage)
                    pagerState.animateScrollToPage(currentPage)
                }
                // The local page equals numberOfPages only when the increment went past the last
                // page.
                if (currentPage == numberOfPages) {
                    onComplete()
                }
            }
        }
        // This spacer adds a trailing gap after each indicator, matching the leading spacer in
        // Stories.
        Spacer(modifier = Modifier.padding(spaceBetweenIndicator))
    }
}
