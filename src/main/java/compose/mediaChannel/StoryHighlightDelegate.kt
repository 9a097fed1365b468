package compose.mediaChannel

import org.solbevan.features.explore.cells.HighlightCell

/** Highlight cell delegate that keeps all default callbacks. */
internal class StoryHighlightDelegate : HighlightCell.HighlightCellDelegate
