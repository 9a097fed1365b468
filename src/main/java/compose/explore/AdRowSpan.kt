/*
 * Span rule that ExploreGridContent passes when it adds the one ad item.
 */
package compose.explore

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

/**
 * The ad row spans the full grid width, whatever its index.
 */
internal object AdRowSpan : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan = StaggeredGridItemSpan.FullLine
}
