package compose.mediaChannel

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.solbevan.messenger.MessageObject
import org.solbevan.features.explore.cells.HighlightCell

/**
 * Factory that creates a [HighlightCell] for the story grid. Configures cell with
 * [StoryHighlightDelegate], resetRadius(true), and initial [setMessageObject] from [listOfImages][index].
 */
internal class StoryHighlightCellFactory(
    private val listOfImages: SnapshotStateList<*>,
    private val index: Int
) : (Context) -> HighlightCell {

    override fun invoke(context: Context): HighlightCell {
        val cell = HighlightCell(context)
        cell.setDelegate(StoryHighlightDelegate())
        cell.resetRadius(true)
        // The element at index must be a MessageObject or null, or the cast fails. An index
        // outside the list throws.
        cell.setMessageObject(listOfImages[index] as MessageObject?, null, false, false)
        return cell
    }
}
