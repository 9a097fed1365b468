/*
 * Grid span function that makes an item fill the whole row, using the scope's maxLineSpan.
 */
package compose.mediaChannel

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

object FullLineSpan : (LazyGridItemSpanScope) -> GridItemSpan {
	override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
		return GridItemSpan(scope.maxLineSpan)
	}
}
