/*
 * Draws one dot of a pager indicator in a lazy row, sizing and tinting it by its distance from the
 * current page. The current page's dot uses a theme color, and every other dot is gray.
 */
package compose.kavosh

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.solbevan.ui.ActionBar.Theme

@Composable
fun LazyItemScope.CustomIndicatorItem(pagerState: PagerState, index: Int) {
    val isSelected = pagerState.currentPage == index
    // The size animates over 300 ms. With current page 4, index 4 gets 8dp, indices 3 and 5 get
    // 6dp, and any other index, such as 2 or 6, gets 5dp.
    val size by animateDpAsState(
        targetValue = if (pagerState.currentPage == index) 8.dp else if (index > pagerState.currentPage + 1 || index < pagerState.currentPage - 1) 5.dp else 6.dp,
        animationSpec = tween(300), label = ""
    )
    // Padding comes before size, so each dot fills the animated diameter plus 4dp on each side,
    // and the circle is drawn only inside that diameter.
    Box(
        modifier = Modifier
            .padding(4.dp)
            .size(size)
            .background(
                color = if (isSelected) Color(Theme.getColor("chat_messageLinkIn")) else Color.Gray,
                shape = CircleShape
            )
    )
}
