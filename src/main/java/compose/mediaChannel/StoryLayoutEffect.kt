/*
 * Disables the action bar once height reaches half of screenHeight taken as dp, so a screenHeight
 * of 800 gives a threshold of 400.dp.
 */
package compose.mediaChannel

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private suspend fun MediaChannelScreen.storyLayoutEffect(screenHeight: Float, height: State<Dp>) {
    if (height.value >= (screenHeight / 2).dp) disableActionBar()
}
