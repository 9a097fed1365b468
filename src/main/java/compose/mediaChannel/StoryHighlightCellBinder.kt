/*
 * Update callback that rebinds a HighlightCell to the message at a fixed index of a snapshot list.
 */
package compose.mediaChannel

import androidx.compose.runtime.snapshots.SnapshotStateList
import org.solbevan.messenger.MessageObject
import org.solbevan.features.explore.cells.HighlightCell

/** Binder that sets the message object on [HighlightCell] for [listOfImages][index]. */
internal class StoryHighlightCellBinder(
    private val listOfImages: SnapshotStateList<*>,
    private val index: Int
) : (HighlightCell) -> Unit {

    override fun invoke(cell: HighlightCell) {
        // The cast lets a null element through, but an element of another type throws
        // ClassCastException.
        cell.setMessageObject(listOfImages[index] as MessageObject?, null, false, false)
    }
}
