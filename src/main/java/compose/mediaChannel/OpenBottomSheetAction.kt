/*
 * Callback that launches ShowBottomSheetAction in the given scope, because showing the sheet
 * suspends and a plain callback cannot. It returns at once, and the sheet opens inside the
 * coroutine.
 */
package compose.mediaChannel

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenBottomSheetAction(
	private val coroutineScope: CoroutineScope,
	private val screen: MediaChannelScreen,
	private val sheetState: SheetState
) : () -> Unit {
	
	@OptIn(ExperimentalMaterial3Api::class)
	override fun invoke() {
		coroutineScope.launch {
			ShowBottomSheetAction(screen, sheetState)()
		}
	}
}
