/*
 * Cleans up when the screen's disposable effect leaves composition: it cancels the screen's
 * coroutine scope and then clears the view model, so work launched in that scope is cancelled
 * before the view model is cleared.
 */
package org.solbevan.features.mediaChannel

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class MediaChannelScreenDisposeEffect(
    private val coroutineScope: CoroutineScope,
    private val viewModel: MediaChannelViewModel
) : DisposableEffectResult {
    override fun dispose() {
        coroutineScope.cancel()
        viewModel.clear()
    }
}
