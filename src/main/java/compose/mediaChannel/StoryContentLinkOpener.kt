package compose.mediaChannel

import android.net.Uri
import org.solbevan.messenger.browser.Browser

/**
 * Opens a link from the story player: builds URL (prefixes https://solbevan.com/ for @username),
 * opens via [Browser], then applies actionbar padding, destroys fragment, and enables actionbar.
 */
internal class StoryContentLinkOpener(private val screen: MediaChannelScreen) : (String) -> Unit {
    override fun invoke(url: String) {
        if(url.startsWith("@")){
            val username = url.substring(1)
            val uri = Uri.parse("https://solbevan.com/$username")
            Browser.openUrl(screen.context, uri)
        }
        else{
            Browser.openUrl(screen.context, url)
        }

        // This teardown runs after every link open, whichever branch was taken.
        screen.applyActionBarPadding = true
        screen.onFragmentDestroy()
        screen.enableActionBar()
    }
}
