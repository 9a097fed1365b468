/*
 * Span rule that stretches the item placed ahead of the message posts across every grid column.
 */
package compose.explore

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

/**
 * Used only for the single full-width item placed before the message posts.
 */
internal object PostsSpacerSpan : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan = StaggeredGridItemSpan.FullLine
}
