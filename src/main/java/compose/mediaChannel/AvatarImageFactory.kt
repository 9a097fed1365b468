/*
 * Builds an AvatarImageLoader for a given Context, passing null as the second argument and the
 * stored chat, which may be null.
 */
package compose.mediaChannel

import android.content.Context
import compose.explore.components.AvatarImageLoader
import org.solbevan.tgnet.TLRPC

internal class AvatarImageFactory(
    private val currentChat: TLRPC.Chat?,
) : (Context) -> AvatarImageLoader {
    override fun invoke(context: Context): AvatarImageLoader {
        return AvatarImageLoader(context, null, currentChat)
    }
}
