package compose.mediaChannel

import ir.solbevan.ui.explore.cells.HighlightCell

/** Highlight cell delegate that keeps all default callbacks. */
internal class StoryHighlightDelegateFactory : HighlightCell.HighlightCellDelegate
