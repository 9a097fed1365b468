package compose.explore

import androidx.compose.runtime.Composable

// Content slot that draws nothing
internal val emptyTrendsContent: @Composable () -> Unit = { }
