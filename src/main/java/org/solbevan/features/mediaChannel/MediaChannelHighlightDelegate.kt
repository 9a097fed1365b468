/*
 * Implements HighlightCell.HighlightCellDelegate with no body; only this module can construct it.
 */
package org.solbevan.features.mediaChannel

import org.solbevan.features.explore.cells.HighlightCell

class MediaChannelHighlightDelegate internal constructor() : HighlightCell.HighlightCellDelegate
