/*
 * Clears the view model, then feeds it from three screen LiveData streams for as long as the
 * lifecycle is active: new messages, view updates and pinned messages.
 */
package compose.mediaChannel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

internal fun observeMediaChannel(
    viewModel: MediaChannelViewModel,
    screen: MediaChannelScreen,
    lifecycle: LifecycleOwner
) {
    viewModel.clear()

    screen.messages.observe(lifecycle, Observer {
        // A null emission throws here because of the non-null assertion.
        viewModel.addMessage(it!!, false)
    })

    screen.updateMessageViews.observe(lifecycle, Observer {
        viewModel.updateMessageViews(it!!)
    })

    // Values are walked in reverse map order, null entries are skipped, and only messages whose id
    // is not already pinned are appended.
    screen.pinnedMessageObjects.observe(lifecycle, Observer { messages ->
        messages.values.reversed().forEach { message ->
            if (viewModel.pinnedMessages != null && message != null) {
                viewModel.pinnedMessages.firstOrNull { it.id == message.id } ?: run {
                    viewModel.pinnedMessages.add(message)
                }
            }
        }
    })
}
