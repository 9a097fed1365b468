package compose.mediaChannel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Sets [isCollapsed] to true after a 200 ms delay (same behavior as CollapseAfterDelay). */
internal class CollapseDelaySecond(
    private val isCollapsed: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Same 200 ms wait; cancelling the scope before it ends leaves isCollapsed unchanged.
        delay(200L)
        MediaChannelScreen.setCollapsed(isCollapsed,true)
    }
}
