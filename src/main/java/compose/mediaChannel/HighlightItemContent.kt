/*
 * Draws one highlight in a horizontal row: a bordered circle that holds either the chat avatar,
 * when the message has no media, or the message's photo thumbnail in a BackupImageView. The Box
 * records its window position after each layout. A click passes the item index and that last
 * recorded position to onHighlightClicked. The message comes from items, while listOfImages
 * decides whether the item is last and so gets end padding.
 */
package compose.mediaChannel

import android.graphics.drawable.Drawable
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.viewinterop.AndroidView
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.FileLoader
import org.solbevan.messenger.ImageLocation
import org.solbevan.messenger.MessageObject
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.Components.BackupImageView

/**
 * Holds no per-item state, so one instance can render every index of the row. Per-item state lives
 * in invoke's remember.
 */
internal class HighlightItemContent(
    private val items: List<MessageObject>,
    private val listOfImages: SnapshotStateList<MessageObject>,
    private val onHighlightClicked: (Int, IntOffset) -> Unit,
    private val screen: MediaChannelScreen,
    private val currentChat: TLRPC.Chat
) {

    /**
     * index must be valid for items, since items[index] throws otherwise. It must also line up
     * with listOfImages for the end padding to land on the right item.
     */
    @Composable
    operator fun invoke(index: Int) {
        val message = items[index]
        // Remembered, so a recomposition without a new layout keeps the last position. The layout
        // callback and the click handler share it; it is not read in composition.
        var offset by remember { mutableStateOf(IntOffset(0, 0)) }

        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(
                    start = 15.dp,
                    end = if (index != listOfImages.size - 1) 0.dp else 15.dp
                )
        ) {
            // onGloballyPositioned comes first, so offset is the outer top-left of the Box. That
            // is 3dp up and left of the 70dp image. clickable comes after padding, so only the
            // area inside the 3dp padding takes taps.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .onGloballyPositioned { rect ->
                        offset = rect.positionInWindow().round()
                    }
                    .border(1.dp, if (isSystemInDarkTheme()) Color.DarkGray else Color.LightGray, CircleShape)
                    .padding(3.dp)
                    .clickable { onHighlightClicked(index, offset) }
            ) {
                // The avatar stands in for text-only or otherwise media-less messages, so the
                // circle is never left empty.
                if (message.isMediaEmpty)
                    screen.AvatarImage(currentChat, Modifier.clip(CircleShape).size(70.dp).aspectRatio(1f))
                else
                    AndroidView(factory = { context ->
                        BackupImageView(context).apply {
                            // Fades from the previous image when update sets a new one, instead of
                            // flashing blank.
                            imageReceiver.setCrossfadeWithOldImage(true)
                        }
                    },
                        modifier = Modifier
                            .clip(CircleShape)
                            .size(70.dp)
                            .aspectRatio(1f),
                        // Set here rather than in the factory, so a reused view or a new message at
                        // this index shows the current message.
                        update = { view ->
                            val photoSize = FileLoader.getClosestPhotoSizeWithSize(message.photoThumbs, AndroidUtilities.getPhotoSize())
                            view.setImage(ImageLocation.getForObject(photoSize, message.photoThumbsObject), null, null as Drawable?, message)
                        }
                    )
            }

            // Gives a fixed 3dp gap under the circle.
            Spacer(modifier = Modifier.height(3.dp))
        }
    }
}
