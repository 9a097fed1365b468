/*
 * Callback that opens the chat with the given id, always passing 0 as the second argument.
 */
package compose.mediaChannel

private class GoToChatAction(
    private val screen: MediaChannelScreen
) : Function1<Long, Unit> {
    override fun invoke(id: Long) {
        screen.goToChat(id, 0)
    }
}
