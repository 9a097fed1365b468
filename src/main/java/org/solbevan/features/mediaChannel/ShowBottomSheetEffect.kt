/*
 * Sets the screen's showBottomSheet flag first, then suspends while the sheet state shows.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.material3.SheetState

internal suspend fun showBottomSheetEffect(screen: MediaChannelScreen, sheetState: SheetState) {
    screen.showBottomSheet = true
    sheetState.show()
}
