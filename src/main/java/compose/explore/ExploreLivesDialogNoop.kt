/*
 * A dialog action that does nothing when invoked.
 */
package compose.explore

private object ExploreLivesDialogNoop : () -> Unit {
    override fun invoke() {}
}
