/*
 * Connects the screen's observable sources to the view model for one lifecycle owner, appending
 * new messages, updating view counts and merging pinned messages.
 */
package org.solbevan.features.mediaChannel

import androidx.lifecycle.LifecycleOwner

fun observeMediaChannelUi(
    viewModel: MediaChannelViewModel,
    screen: MediaChannelScreen,
    lifecycle: LifecycleOwner,
) {
    viewModel.clear()
    screen.messages.observe(lifecycle) {
        viewModel.addMessage(it!!, false)
    }
    screen.updateMessageViews.observe(lifecycle) {
        viewModel.updateMessageViews(it!!)
    }
    screen.pinnedMessageObjects.observe(lifecycle) { messageObjects ->
        messageObjects
            .values
            .reversed()
            .forEach { messageObject ->
                viewModel.pinnedMessages?.apply {
                    messageObject?.also {
                        // Pinned messages are matched by id, so a repeated emission adds nothing,
                        // and a null pinned list skips the merge.
                        if (none { pinned -> pinned.id == it.id }) {
                            add(it)
                        }
                    }
                }
            }
    }
}
