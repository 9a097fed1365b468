/*
 * Placeholder hashtag click handler that accepts any string and does nothing.
 */
package compose.explore

/**
 * No-op string callback; the value passed in is ignored.
 */
internal object NoHashtagClick : (String) -> Unit {
    override fun invoke(hashtag: String) {}
}
