/*
 * Builds the Compose screen for a media channel: a full-size Scaffold on the theme's white window
 * background whose content gets the view model, applies the chat's no-forward flag and hands
 * MediaChannelUi a fixed sequence of callbacks. Most callbacks forward straight to the screen. URL
 * and tag clicks are resolved here. Media clicks pick a video quality and source path before a
 * player is created.
 */
package compose.mediaChannel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.viewmodel.compose.viewModel
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.browser.Browser
import org.solbevan.ui.ActionBar.Theme
import org.solbevan.ui.ChatActivity

/**
 * screen and baseFragment share a type; the composition reads and drives screen, while
 * baseFragment is used only for the secure-window flag and as the player host.
 */
internal class CreateViewContent(
    private val screen: MediaChannelScreen,
    private val baseFragment: MediaChannelScreen,
    private val view: ComposeView,
    private val context: Context
) {

    @Composable
    operator fun invoke() {
        // Everything inside content runs again on each recomposition, so the no-forward check and
        // setFlagSecure are reapplied each time. viewModel() returns the same instance across
        // recompositions for the current owner.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(Theme.getColor("windowBackgroundWhite"))),
            content = { innerPadding ->
                val viewModel: MediaChannelViewModel = viewModel()

                screen.noForward = screen.messagesController.isChatNoForwards(screen.currentChat)
                AndroidUtilities.setFlagSecure(
                    baseFragment,
                    screen.noForward
                )
                screen.currentChat?.let {
                    // This assignment runs only when the screen has a chat. currentChat is
                    // lateinit in the view model, so reading it before this runs throws.
                    viewModel.currentChat = it
                }
                screen.MediaChannelUi(
                    Modifier.padding(innerPadding),
                    viewModel,
                    { onMediaClicked(it) },
                    { _, _ -> },
                    { screen.shareOut(it) },
                    { screen.forwardMessage(it, view.context) },
                    {
                        screen.viewMessageInChat(it)
                    },
                    {
                        screen.saveToCloud(it, screen.currentAccount)
                    },
                    { url ->
                        if (url.startsWith("@")) {
                            // A handle such as "@news" loses its leading "@" and becomes a path
                            // under a fixed web address; any other string is opened exactly as
                            // given.
                            val username = url.substring(1)
                            val uri = Uri.parse("https://solbevan.com/$username")
                            Browser.openUrl(context, uri)
                        } else {
                            Browser.openUrl(context, url)
                        }
                    },
                    { tag, dialogId ->
                        if (dialogId != 0L && !(dialogId shr 32 == 1L)) {
                            // This runs only for a non-zero dialogId whose upper 32 bits are not
                            // exactly 1. The chat id is the negated dialog id, so dialogId -500
                            // opens chat_id 500.
                            val bundle = Bundle().apply {
                                putLong("chat_id", -dialogId)
                            }
                            val chatActivity = ChatActivity(bundle).apply {
                                // The clicked tag is handed to the new chat as its searchString
                                // before the chat is presented.
                                searchString = tag
                            }
                            screen.presentFragment(chatActivity)
                        }
                    },
                    { context.startActivity(Intent(context, IVSettingActivity::class.java)) },
                    { screen.openAdminMemberList() },
                    { screen.openAddChannelToChannelBottomSheet() },
                    { screen.openNewChannelBottomSheet() },
                    { channel ->
                        screen.openNewChannelBottomSheet(channel, Constants.EDIT_MODE)
                    },
                    { channel -> screen.showDeleteConfirmDialog(channel) },
                    { screen.listener.openCallActivity() }
                )
            }
        )

    }

    /**
     * Builds the VideoElement for the clicked message and opens the player. A quality that
     * fromString cannot parse falls back to AUTO, and AUTO always gets an empty source path.
     */
    private fun onMediaClicked(messageObject: MessageObject) {
        val videoQuality =
            if (VideoElement.VideoQuality.fromString(messageObject.messageOwner.videoQuality) != null) {
                VideoElement.VideoQuality.fromString(messageObject.messageOwner.videoQuality)
            } else {
                VideoElement.VideoQuality.AUTO
            }
        val videoPath = if (videoQuality != VideoElement.VideoQuality.AUTO) {
            try {
                // The lookup tries a video option whose quality number matches, then a thumb whose
                // type equals the quality's display name, then the last thumb. Any exception
                // during the lookup yields an empty path.
                messageObject.messageOwner.messageVideoOptions?.find { it.quality == videoQuality?.number }?.sourcePath
                    ?: messageObject.messageOwner.media.document.videoThumbs.find { it.type == videoQuality?.displayName }?.sourcePath
                    ?: messageObject.messageOwner.media.document.videoThumbs.lastOrNull()?.sourcePath
            } catch (_: Exception) {
                ""
            }
        } else {
            ""
        }
        val option = VideoElement(
            messageObject.messageOwner.id,
            quality = videoQuality,
            sourcePath = videoPath
        )
        messageObject.sendPreviousMessageReadContent()
        createVideoPlayer(context, baseFragment, messageObject, option)
    }

}
