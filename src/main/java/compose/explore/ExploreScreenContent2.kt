package compose.explore

/**
 * No-op string callback; the value passed in is ignored.
 */
internal object ExploreScreenContent2 : (String) -> Unit {
    override fun invoke(it: String) {}
}
