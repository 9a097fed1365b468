/*
 * Adapts KavoshMediaCell for the explore grid. setDelegate wraps a PhotoVideoCellDelegate so that
 * only height corrections get through, while actions are refused.
 */
package compose.ui.components

import android.content.Context
import org.solbevan.features.explore.cells.KavoshMediaCell

/**
 * A post's photo or video in the explore grid: the media cell's picture, sized to its shape, that
 * leaves taps to the post around it.
 */
class PhotoVideoCell(context: Context) : KavoshMediaCell(context) {

    interface PhotoVideoCellDelegate {
        fun correctHeight(height: Int) {
        }
    }

    init {
        // This runs after KavoshMediaCell's constructor set a click listener, which made the view
        // clickable, so taps are turned off again here.
        isClickable = false
    }

    /** The whole media is drawn in any case: the cell's height follows the media's shape. */
    fun setFullyDraw(value: Boolean) {
    }

    fun setDelegate(delegate: PhotoVideoCellDelegate) {
        setDelegate(object : KavoshCellDelegate {
            override fun correctHeight(height: Int) = delegate.correctHeight(height)
            override fun didPressImage(cell: KavoshMediaCell?, x: Float, y: Float) {}
            override fun canPerformActions() = false
        })
    }
}
