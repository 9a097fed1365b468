/*
 * Draws a thin progress bar that can fill itself over a set number of seconds and then tells the
 * caller it has finished. When animate is true, a coroutine raises progress by 0.01 per tick, and
 * animateFloatAsState smooths each step. Pausing stops the loop, and resuming restarts it from the
 * current progress. hideProgress only hides the bar, while the timer keeps running.
 */
package org.solbevan.features.mediaChannel.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun LinearIndicator(
    modifier: Modifier,
    animate: Boolean = false,
    trackColor: Color,
    color: Color,
    duration: Long,
    onPauseTimer: Boolean = false,
    hideProgress: Boolean = false,
    onAnimationEnd: () -> Unit
) {
    //Duration in ms
    val durationPerTick = rememberSaveable { (duration * 1000) / 100 }
    // Plain remember, so progress starts again at 0 when the composable is recreated.
    val progress = remember { mutableStateOf(0f) }

    val progressAnimationValue by animateFloatAsState(
        targetValue = progress.value,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec, label = ""
    )
    if (animate) {
        // Keyed on onPauseTimer, so each pause or resume cancels the running loop and starts a new
        // one.
        LaunchedEffect(onPauseTimer) {
            while (progress.value < 1f && isActive && !onPauseTimer) {
                progress.value += 0.01f
                delay(durationPerTick)
            }
            // When the loop stops because of a pause, onAnimationEnd is not called; otherwise,
            // after a 200 ms delay, the bar that reached 1 reports the end.
            if (!onPauseTimer) {
                delay(200)
                onAnimationEnd()
            }
        }
    }
    if (!hideProgress) {
        LinearProgressIndicator(
            progress = progressAnimationValue,
            backgroundColor = trackColor,
            color = color,
            modifier = modifier
                .padding(top = 12.dp, bottom = 12.dp)
                .clip(RoundedCornerShape(12.dp))
                .height(2.dp)
        )
    }
}
