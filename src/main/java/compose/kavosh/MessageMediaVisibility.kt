/*
 * Hands each completelyVisible emission to a new collector bound to the cell, suspending while the
 * flow runs.
 */
package compose.kavosh

import compose.kavosh.viewModel.KavoshCellViewModel
import org.solbevan.features.explore.cells.KavoshMediaCell

suspend fun collectVisibility(viewModel: KavoshCellViewModel, cell: KavoshMediaCell) {
    viewModel.completelyVisible.collect(MessageMediaVisibilityCollector(cell))
}
