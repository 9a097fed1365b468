/*
 * Waits 200 milliseconds, then sets the given state to true to mark it collapsed.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun collapseAfterDelayFirstEffect(isCollapsedState: MutableState<Boolean>) {
    delay(200)
    isCollapsedState.value = true
}
