/*
 * Runs the cell's visibility collection only while the lifecycle is at least STARTED. It cancels
 * the collection below that state and restarts it on return, until the lifecycle is destroyed.
 */
package compose.kavosh

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import compose.kavosh.viewModel.KavoshCellViewModel
import org.solbevan.features.explore.cells.KavoshMediaCell

suspend fun collectCompletelyVisible(lifecycleOwner: LifecycleOwner, viewModel: KavoshCellViewModel, cell: KavoshMediaCell) {
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectVisibility(viewModel, cell)
    }
}
