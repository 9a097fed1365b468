/*
 * Disposal callback for DisposableEffect that registers one onDispose action, which cancels the
 * given coroutine scope and then clears the view model.
 */
package compose.mediaChannel

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Cancels [coroutineScope] and clears [viewModel] when the composition leaves. Used with
 * [androidx.compose.runtime.DisposableEffect].
 */
internal class MediaChannelDisposeEffect(
    private val coroutineScope: CoroutineScope,
    private val viewModel: MediaChannelViewModel
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        return disposableEffect.onDispose {
            // Cancelling first means coroutines in this scope are told to stop before the view
            // model is cleared.
            coroutineScope.cancel()
            viewModel.clear()
        }
    }
}
