/*
 * Holds a shared lazy-grid item: a themed circular progress spinner centred in its cell.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.solbevan.ui.ActionBar.Theme

object MediaChannelGridItems {

    // Grid item showing a centered circular progress indicator
    internal val loadingIndicatorItem: @Composable LazyGridItemScope.() -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // 2dp padding on each side of a 45dp box leaves a 41dp indicator.
            CircularProgressIndicator(
                modifier = Modifier.size(45.dp).padding(2.dp),
                color = Color(Theme.getColor(Theme.key_actionBarDefault)),
                strokeWidth = 2.dp
            )
        }
    }
}
