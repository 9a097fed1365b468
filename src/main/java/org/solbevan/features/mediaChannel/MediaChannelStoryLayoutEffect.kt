/*
 * Disables the screen's action bar once the story layout height, computed from height, reaches
 * half the screen height; for example, a screenHeight of 800 sets the threshold at 400.dp.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal suspend fun storyLayoutEffect(screenHeight:Float, screen: MediaChannelScreen, height: State<Dp>) {
    val cal = MediaChannelScreen.storyLayoutHeight(height)
    if (cal >= (screenHeight / 2).dp) {
        screen.disableActionBar()
    }
}
