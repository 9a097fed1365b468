/*
 * Builds an AvatarImageLoader for the stored chat whenever it is given a Context. It passes no
 * user, so both the letter and the photo come from the chat.
 */
package compose.explore

import android.content.Context
import compose.explore.components.AvatarImageLoader
import org.solbevan.tgnet.TLRPC

internal class ExploreAppBarAvatarFactory(
    private val chat: TLRPC.Chat?,
) : (Context) -> AvatarImageLoader {
    override fun invoke(context: Context): AvatarImageLoader {
        // chat must be non-null when a loader is created.
        return AvatarImageLoader(context, null, chat!!)
    }
}
