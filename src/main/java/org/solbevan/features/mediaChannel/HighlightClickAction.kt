/*
 * Reports a click with the item's index and its stored centre offset.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.ui.unit.IntOffset
import kotlin.jvm.internal.Ref

private class HighlightClickAction(
    private val onHighlightClicked: (Int, IntOffset) -> Unit,
    private val index: Int,
    private val currentOffset: Ref.ObjectRef<IntOffset>
) : () -> Unit {
    /**
     * The reference is read when the click happens, so it holds the latest layout position.
     */
    override fun invoke() = onHighlightClicked(index, currentOffset.element)
}
