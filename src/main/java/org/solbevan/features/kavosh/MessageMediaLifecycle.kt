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
    media: KavoshMediaCell
){
    // Collection stops below STARTED and resumes on return, so playback is not driven in the
    // background.
    lifecycleOwner.lifecycle.repeatOnLifecycle(state = Lifecycle.State.STARTED){
        viewModel.completelyVisible.collect { (newAttach, isVisible) ->
            if(newAttach !== null && newAttach == media.getMessageObject()){
                if(newAttach.isVideo() && isVisible) media.resetAnimation()
                if (SharedConfig.shouldPlayWithSound && newAttach.isVideo() && isVisible) {
                    media.playVideo(true)
                }else if(MediaController.getInstance().isPlayingMessage(media.getMessageObject())) {
                    media.muteVideo()
                }
            }
        }
    }
}
