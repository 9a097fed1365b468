/*
 * Suspending callback that waits 200 ms, then marks the shared collapsed state true via
 * MediaChannelScreen.setCollapsed.
 */
package compose.mediaChannel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Sets [isCollapsed] to true after a 200 ms delay.
 */
internal class CollapseAfterDelay(
    private val isCollapsed: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the running coroutine is cancelled during this wait, the state stays unchanged.
        delay(200L)
        MediaChannelScreen.setCollapsed(isCollapsed,true)
    }
}
