/*
 * Callback that opens a URL string in the browser through the given Context.
 */
package compose.mediaChannel

import android.content.Context
import org.solbevan.messenger.browser.Browser
import java.util.Locale

private class OpenLinkAction(
    private val context:Context
) : Function1<String, Unit> {

    override fun invoke(url: String) {
        Browser.openUrl(
            context,
            if (!(url.lowercase(Locale.getDefault())
                    .contains("://"))
            ) "http://$url" else url
        )
    }
}
