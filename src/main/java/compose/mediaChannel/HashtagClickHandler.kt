/*
 * Adapts a two-argument hashtag callback to one argument by adding the screen's dialog_id.
 */
package compose.mediaChannel

class HashtagClickHandler(
	private val onHashtagClicked: (String, Long) -> Unit,
	private val screen: MediaChannelScreen
) : (String) -> Unit {
	
	override fun invoke(hashtag: String) {
		onHashtagClicked(hashtag, screen.dialog_id)
	}
}
