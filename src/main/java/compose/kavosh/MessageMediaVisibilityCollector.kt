/*
 * Reacts to pairs of a message and a full-visibility flag, acting only when the message equals the
 * one the cell currently shows. A fully visible video is reset and, if shared sound is on, played
 * with sound.
 */
package compose.kavosh

import org.solbevan.messenger.MediaController
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.SharedConfig
import org.solbevan.features.explore.cells.KavoshMediaCell
import kotlinx.coroutines.flow.FlowCollector

class MessageMediaVisibilityCollector(private val cell: KavoshMediaCell) : FlowCollector<Pair<MessageObject?, Boolean>> {
    override suspend fun emit(value: Pair<MessageObject?, Boolean>) {
        val messageObject = value.first
        val isCompletelyVisible = value.second
        // A null message is ignored.
        if (messageObject != null) {
            if (messageObject == cell.getMessageObject()) {
                if (messageObject.isVideo && isCompletelyVisible) cell.resetAnimation()
                if (SharedConfig.shouldPlayWithSound && messageObject.isVideo && isCompletelyVisible) {
                    cell.playVideo(true)
                } else if (MediaController.getInstance().isPlayingMessage(cell.getMessageObject())) {
                    cell.muteVideo()
                }
            }
        }
    }
}
