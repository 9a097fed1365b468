/*
 * After a 100 millisecond delay, marks the screen's image as expanded and then clears the
 * collapsed state.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun expandImageEffect(screen: MediaChannelScreen, isCollapsedState: MutableState<Boolean>) {
    delay(100)
    screen.imageExpanded = true
    isCollapsedState.value = false
}
