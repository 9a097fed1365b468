/*
 * Delegate for a media cell that copies each corrected height into shared Compose state. On an
 * image tap, it reports the cell and, when the cell's attach type is 4, switches sound on or off.
 */
package compose.kavosh

import androidx.compose.runtime.MutableIntState
import org.solbevan.messenger.MediaController
import org.solbevan.messenger.SharedConfig
import org.solbevan.features.explore.cells.KavoshMediaCell

class MessageMediaDelegate(private val mediaHeight: MutableIntState, private val onMediaClicked: (KavoshMediaCell?) -> Unit) : KavoshMediaCell.KavoshCellDelegate {
    override fun correctHeight(height: Int) {
        // The interface's default handling runs before the height is published.
        super.correctHeight(height)
        mediaHeight.intValue = height
    }

    override fun didPressImage(cell: KavoshMediaCell?, x: Float, y: Float) {
        onMediaClicked(cell)
        if (cell != null && cell.documentAttachType == 4) {
            // Tapping a message that is not playing always turns sound on. Tapping the playing one
            // flips the shared sound setting. Then the cell plays with sound or mutes to match.
            if (!MediaController.getInstance().isPlayingMessage(cell.currentMessageObject)) {
                SharedConfig.shouldPlayWithSound = true
            } else {
                SharedConfig.shouldPlayWithSound = !SharedConfig.shouldPlayWithSound
            }
            if (SharedConfig.shouldPlayWithSound) cell.playVideo(true) else cell.muteVideo()
        }
    }

    override fun canPerformActions(): Boolean {
        return true
    }
}
