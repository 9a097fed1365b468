/*
 * Span rule that ExploreGridContent passes when it adds the one-item trends row.
 */
package compose.explore

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

/**
 * The trends row spans the full grid width, whatever its index.
 */
internal object TrendRowSpan : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan = StaggeredGridItemSpan.FullLine
}
