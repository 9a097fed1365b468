/*
 * Stores the centre of a laid-out element, in root coordinates, in a shared reference that a click
 * action reads later.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntOffset
import kotlin.jvm.internal.Ref

private class HighlightCenterCallback(
    private val currentOffset: Ref.ObjectRef<IntOffset>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        val pos = coordinates.positionInRoot()
        currentOffset.element = IntOffset(pos.x.toInt(), pos.y.toInt())
        val size = coordinates.size
        // Adds half the size to the top-left corner, truncating: (100, 40) with size 60×20 gives
        // (130, 50).
        currentOffset.element = IntOffset(
            x = (currentOffset.element.x + size.width / 2f).toInt(),
            y = (currentOffset.element.y + size.height / 2f).toInt()
        )
    }
}
