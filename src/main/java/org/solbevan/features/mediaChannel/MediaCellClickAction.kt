/*
 * Adapts a two-argument media callback into a one-cell handler by pairing each clicked cell with
 * the message fixed at construction.
 */
package org.solbevan.features.mediaChannel

import org.solbevan.features.explore.cells.KavoshMediaCell
import org.solbevan.messenger.MessageObject

internal class MediaCellClickAction(
    private val onMediaClicked: (KavoshMediaCell, MessageObject) -> Unit,
    private val messageItem: MessageObject,
) : (KavoshMediaCell) -> Unit {
    override fun invoke(media: KavoshMediaCell) {
        onMediaClicked(media, messageItem)
    }
}
