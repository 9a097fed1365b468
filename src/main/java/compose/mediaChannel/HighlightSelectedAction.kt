/*
 * Handles picking a highlight by turning on highlight mode and storing the chosen index and offset
 * in shared state. It then launches ExpandImageDelayed, so the image expands only after a short
 * pause and the call returns at once.
 */
package compose.mediaChannel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HighlightSelectedAction(
	private val screen: MediaChannelScreen,
	private val coroutineScope: CoroutineScope,
	private val currentHighIndex: MutableState<Int>,
	private val selectedHighlightOffset: MutableState<IntOffset>,
	private val isCollapsed: MutableState<Boolean>
) : (Int, IntOffset) -> Unit {
	
	override fun invoke(index: Int, offset: IntOffset) {
		screen.showHighLightMode = true
		currentHighIndex.value = index
		selectedHighlightOffset.value = offset
		coroutineScope.launch {
			ExpandImageDelayed(
				screen,
				isCollapsed
			)()
		}
	}
}
