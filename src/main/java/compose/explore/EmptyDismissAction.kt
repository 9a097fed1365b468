/*
 * A dismiss callback whose invocation has no effect at all.
 */
package compose.explore

private class EmptyDismissAction : () -> Unit {
    override fun invoke() = Unit
}
