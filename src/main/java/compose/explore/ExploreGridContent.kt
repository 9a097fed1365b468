/*
 * Declares the explore grid's items from three snapshot lists, inside a content block for a lazy
 * staggered grid. Ads and trends each collapse into one full-width item whose composable reads the
 * whole list. Messages get a full-width leading item and then one cell per message. The callbacks
 * and the view model are handed on unchanged to AdRowItem, TrendRowItem and PostItem.
 */
package compose.explore

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.snapshots.SnapshotStateList

import compose.explore.vm.ExploreViewModel

import org.solbevan.messenger.MessageObject
import org.solbevan.tgnet.TLRPC

/**
 * The lists are held by reference, so each item reads whatever they contain when it composes,
 * including ads or trends appended after this ran.
 */
internal class ExploreGridContent(
    private val ads: SnapshotStateList<TLRPC.Ads_Ad>,
    private val trends: SnapshotStateList<String>,
    private val list: SnapshotStateList<MessageObject>,
    private val adOnClick: (TLRPC.Ads_Ad) -> Unit,
    private val viewModel: ExploreViewModel,
    private val hashtagOnClick: (String) -> Unit,
    private val messageOnClick: (MessageObject) -> Unit,
) : (LazyStaggeredGridScope) -> Unit {
    /**
     * Rows go in fixed order, ads then trends then messages; each section appears only when its
     * list is non-empty.
     */
    override fun invoke(scope: LazyStaggeredGridScope) {
        // With no ads, two trends and three messages, the grid gets five items: the trends row,
        // the leading item and three posts, in that order.
        if (ads.isNotEmpty()) {
            // All ads share one full-width item rather than one item each.
            scope.items(
                count = 1,
                key = null,
                contentType = null,
                span = AdRowSpan,
                itemContent = composableLambdaInstance(
                    -510350905,
                    true,
                    AdRowItem(ads, adOnClick, viewModel),
                ),
            )
        }
        if (trends.isNotEmpty()) {
            // All trends share one full-width item rather than one item each.
            scope.items(
                count = 1,
                key = null,
                contentType = null,
                span = TrendRowSpan,
                itemContent = composableLambdaInstance(
                    659136830,
                    true,
                    TrendRowItem(trends, hashtagOnClick),
                ),
            )
        }
        // Each post cell looks up list[index] itself, so message n of the list becomes item n of
        // this items call, counted from zero.
        if (list.isNotEmpty()) {
            // One full-width item leads the posts, added only when there are messages.
            scope.items(
                count = 1,
                key = null,
                contentType = null,
                span = PostsSpacerSpan,
                itemContent = `ComposableSingletons$ExploreScreenKt`.`lambda-1`,
            )
            // One item per message with the default span and no key, so posts are tracked by
            // position.
            scope.items(
                count = list.size,
                itemContent = composableLambdaInstance(
                    1944096630,
                    true,
                    PostItem(list, messageOnClick),
                ),
            )
        }
    }
}
