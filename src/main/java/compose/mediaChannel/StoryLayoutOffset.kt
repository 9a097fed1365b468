/*
 * Offset lambda that ignores its Density argument and returns the current offsetDelegate value,
 * which is read again on each call.
 */
package compose.mediaChannel

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

private class StoryLayoutOffset(
    private val offsetDelegate: State<IntOffset>,
) : Function1<Density, IntOffset> {
    override fun invoke(density: Density): IntOffset {
        return offsetDelegate.value
    }
}
