/*
 * After a 100 ms pause, marks the screen's image as expanded and clears the collapsed flag.
 */
package compose.mediaChannel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class ExpandImageDelayed(
	private val screen: MediaChannelScreen,
	private val isCollapsed: MutableState<Boolean>
) {
	suspend operator fun invoke() {
		delay(100)
		screen.imageExpanded = true
		isCollapsed.value = false
	}
}
