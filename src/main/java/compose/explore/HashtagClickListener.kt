/*
 * Routes a tapped hashtag to the next screen. The localized "More" label opens a trends view, and
 * any other text opens KavoshScreen searching for "#" plus the tag.
 */
package compose.explore

import compose.kavosh.KavoshScreen

import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.R
import org.solbevan.messenger.UserConfig
import ir.solbevan.ui.TrendWebViewActivity

class HashtagClickListener(
    private val screen: ExploreScreen
) : (String) -> Unit {
    override fun invoke(hashtag: String) {
        // The check compares against the current locale's string.
        if (hashtag == LocaleController.getString("More", R.string.More)) {
            // The selected account's flag picks the web-view trends page.
            if (MessagesController.getInstance(UserConfig.selectedAccount).showNewTrend) {
                screen.presentFragment(TrendWebViewActivity())
            } else {
                screen.presentFragment(TrendsScreen())
            }
        } else {
            screen.presentFragment(KavoshScreen("#$hashtag"))
        }
    }
}
