package compose.mediaChannel

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntOffset
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

// IntOffset keeps x in the high 32 bits and y in the low 32 bits
private fun IntOffset.toLong(): Long = (x.toLong() shl 32) or (y.toLong() and 0xFFFFFFFFL)

/**
 * Inverse of toLong. The high 32 bits give x, and truncating to Int keeps the low 32 bits as y.
 */
private val Long.offset: IntOffset
    get() = IntOffset((this shr 32).toInt(), toInt())

/**
 * Writes the laid-out item's center, in root coordinates, into the shared LongRef packed as one
 * Long, so a later click can read it.
 */
internal class HighlightOffsetCallback(
    private val currentOffset: Ref.LongRef
) : Lambda<Unit>(1), Function1<LayoutCoordinates, Unit> {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        val positionInRoot = layoutCoordinates.positionInRoot()
        // Fractional root positions are truncated toward zero.
        currentOffset.element = IntOffset(
            positionInRoot.x.toInt(),
            positionInRoot.y.toInt()
        ).toLong()
        // For example, root position (10, 20) and size 100x50 store the center (60, 45).
        val size = layoutCoordinates.size
        // move the stored offset to the center of the item
        currentOffset.element =
            IntOffset(
                x = (currentOffset.element.offset.x + size.width / 2f).toInt(),
                y = (currentOffset.element.offset.y + size.height / 2f).toInt()
            ).toLong()
    }
}
