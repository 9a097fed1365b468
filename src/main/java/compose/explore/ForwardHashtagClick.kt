/*
 * Click wrapper that TrendRowItem keeps in its remembered slot and rebuilds only when
 * hashtagOnClick changes.
 */
package compose.explore

/**
 * Forwards the clicked hashtag unchanged to hashtagOnClick.
 */
internal class ForwardHashtagClick(private val hashtagOnClick: (String) -> Unit) : (String) -> Unit {
    override fun invoke(hashtag: String) {
        hashtagOnClick(hashtag)
    }
}
