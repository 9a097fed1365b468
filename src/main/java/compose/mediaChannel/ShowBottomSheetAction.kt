/*
 * Sets the screen's bottom-sheet flag first. It then suspends in sheetState.show() while the sheet
 * opens.
 */
package compose.mediaChannel

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

class ShowBottomSheetAction(
	private val screen: MediaChannelScreen,
	private val sheetState: SheetState
) {
	@OptIn(ExperimentalMaterial3Api::class)
	suspend operator fun invoke() {
		screen.showBottomSheet = true
		sheetState.show()
	}
}
