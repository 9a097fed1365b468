/*
 * Passes a KavoshMediaCell's callbacks on: each reported height is written into mediaHeight, and
 * each image press goes to onMediaClicked, then for video cells sets sound in the global
 * SharedConfig.shouldPlayWithSound flag.
 */
package org.solbevan.features.kavosh

import androidx.compose.runtime.MutableIntState
import org.solbevan.features.explore.cells.KavoshMediaCell
import org.solbevan.messenger.MediaController
import org.solbevan.messenger.SharedConfig

class MessageMediaDelegate(
    private val mediaHeight: MutableIntState,
    private val onMediaClicked: (KavoshMediaCell?) -> Unit
) : KavoshMediaCell.KavoshCellDelegate{
    override fun correctHeight(height: Int) {
        super.correctHeight(height)
        mediaHeight.intValue = height
    }

    override fun didPressImage(cell: KavoshMediaCell?, x: Float, y: Float) {
        onMediaClicked(cell)
        // 4 is the video attachment type
        if (cell != null && cell.documentAttachType == 4) {
            // Pressing a video that is not playing always turns sound on; pressing the playing one
            // flips the setting, then the cell plays or mutes to match.
            if (!MediaController.getInstance().isPlayingMessage(cell.currentMessageObject)) {
                SharedConfig.shouldPlayWithSound = true
            } else {
                SharedConfig.shouldPlayWithSound = !SharedConfig.shouldPlayWithSound
            }
            if (SharedConfig.shouldPlayWithSound) {
                cell.playVideo(true)
            } else {
                cell.muteVideo()
            }
        }
    }

    override fun canPerformActions(): Boolean {
        return true
    }
}
