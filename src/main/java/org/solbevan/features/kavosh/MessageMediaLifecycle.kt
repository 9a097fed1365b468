/*
 * Applies visibility events from the view model to one cell's video, collecting only while the
 * lifecycle is at least STARTED; repeatOnLifecycle cancels collection below that and restarts it
 * on return.
 */
package org.solbevan.features.kavosh

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import org.solbevan.features.explore.cells.KavoshMediaCell
import org.solbevan.features.kavosh.viewModel.KavoshCellViewModel
import org.solbevan.messenger.MediaController
import org.solbevan.messenger.SharedConfig

suspend fun collectCompletelyVisible(
    lifecycleOwner: LifecycleOwner,
    viewModel: KavoshCellViewModel,
    cell: KavoshMediaCell
){
    lifecycleOwner.lifecycle.repeatOnLifecycle(state = Lifecycle.State.STARTED){
        viewModel.completelyVisible.collect { (messageObject, isVisible) ->
            if(messageObject !== null && messageObject == cell.getMessageObject()){
                if(messageObject.isVideo() && isVisible) cell.resetAnimation()
                if (SharedConfig.shouldPlayWithSound && messageObject.isVideo() && isVisible) {
                    cell.playVideo(true)
                }else if(MediaController.getInstance().isPlayingMessage(cell.getMessageObject())) {
                    cell.muteVideo()
                }
            }
        }
    }
}
