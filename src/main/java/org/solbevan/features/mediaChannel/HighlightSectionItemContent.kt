/*
 * Draws one entry of a horizontal highlight row from a list of message objects. The caller passes
 * an index, and the item looks up its message and records its window position after each layout.
 * On click, it hands the index and that position to onHighlightClicked. Messages without media
 * show the chat avatar through the screen's AvatarImage, and the others show an ImageView that the
 * message fills through its own loadMedia. The end padding is decided by the size of listOfImages,
 * not items.
 */
package org.solbevan.features.mediaChannel

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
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
import androidx.compose.foundation.lazy.LazyItemScope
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
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.res.ResourcesCompat

import org.solbevan.messenger.ApplicationLoader
import org.solbevan.messenger.ImageLoader
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.R
import org.solbevan.tgnet.TLRPC

/**
 * Content of a single item in the highlight row: a circular preview followed by a small spacer.
 */
class HighlightSectionItemContent(
    private val items: List<MessageObject>,
    private val listOfImages: SnapshotStateList<*>,
    private val onHighlightClicked: (Int, IntOffset) -> Unit,
    private val screen: MediaChannelScreen,
    private val currentChat: TLRPC.Chat,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // index must be a valid position in items, or this lookup throws
        // IndexOutOfBoundsException.
        val currentItem = items[index]
        // Remembered so a recomposition without a new layout keeps the last position. It is written
        // after layout and read only on click, so updating it never causes recomposition. Clicks
        // before the first layout report (0, 0).
        var startPosition by remember { mutableStateOf(IntOffset(0, 0)) }
        // Every item gets 15dp start padding, and only the item at listOfImages.size - 1 also gets
        // 15dp end padding. For example, with 4 images only index 3 is padded on both sides, so
        // the row ends with the same margin it starts with.
        Column(
            modifier = Modifier.padding(
                start = 15.dp,
                end = if (index == listOfImages.size - 1) 15.dp else 0.dp
            ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Modifier order matters here. The position is measured on the outer box, and the
            // border ring is drawn around the 3dp padding, leaving a gap between ring and image.
            // Because clickable follows the padding, taps register on the inner padded area.
            Box(
                modifier = Modifier
                    .onGloballyPositioned { coordinates -> // Remember where the item is shown on screen
                        startPosition = IntOffset(
                            coordinates.positionInWindow().x.toInt(),
                            coordinates.positionInWindow().y.toInt()
                        )
                    }
                    .border(
                        1.dp,
                        if (isSystemInDarkTheme()) Color.DarkGray else Color.LightGray,
                        CircleShape
                    )
                    .then(Modifier.padding(3.dp))
                    .clickable {
                        // Sends the position from the most recent layout, in window pixels
                        // truncated to Int, not the position at the moment of the tap.
                        onHighlightClicked(index, startPosition)
                    },
                contentAlignment = Alignment.Center
            ) {
                // Both branches use the same 70dp circular clip and size, so avatar items and
                // media items line up in the row.
                if (currentItem.isMediaEmpty())
                    screen.AvatarImage(
                        currentChat,
                        modifier = Modifier
                            .clip(CircleShape)
                            .size(70.dp)
                            .aspectRatio(1f)
                    )
                else AndroidView(
                    factory = { context ->
                        ImageView(context).apply {
                            // This solid background shows inside the circle until loadMedia has
                            // drawn an image into the view.
                            this.background =
                                ColorDrawable(
                                    ResourcesCompat.getColor(
                                        ApplicationLoader.applicationContext.resources,
                                        R.color.light_background,
                                        null
                                    )
                                )
                        }
                    },
                    modifier = Modifier
                        .clip(CircleShape)
                        .size(70.dp)
                        .aspectRatio(1f),
                    // The factory runs once per view instance, so media is loaded here, which runs
                    // again when the view is reused or currentItem changes.
                    update = { view -> currentItem.loadMedia(view, ImageLoader.AutoSize) }
                )
            }
            // Fixed 3dp gap below the circle, applied to every item including the last.
            Spacer(modifier = Modifier.height(3.dp))
        }
    }
}
