package compose.mediaChannel

import androidx.compose.ui.unit.IntOffset
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

// IntOffset keeps x in the high 32 bits and y in the low 32 bits
private val Long.offset: IntOffset
    get() = IntOffset((this shr 32).toInt(), toInt())

/**
 * Reports the item index with whatever center HighlightOffsetCallback last wrote into the same
 * ref.
 */
internal class HighlightClickCallback(
    private val onHighlightClicked: (Int, IntOffset) -> Unit,
    private val index: Int,
    private val currentOffset: Ref.LongRef
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // The offset is unpacked at click time, so it reflects the latest layout.
        onHighlightClicked.invoke(index, currentOffset.element.offset)
    }
}
