package compose.explore

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Spacer item placed in the staggered grid
internal val gridItemSpacer: @Composable LazyStaggeredGridItemScope.(Int) -> Unit = {
    Spacer(Modifier.padding(4.dp))
}

// Content slot that draws nothing
internal val emptyExploreContent: @Composable () -> Unit = {
}
