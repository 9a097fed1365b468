package compose.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import compose.explore.components.AdItem
import compose.explore.components.HashtagItem
import compose.ui.theme.fontFamily

import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.R
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.Theme

@Composable
fun AdItems(ads: List<TLRPC.Ads_Ad>, onClick: (TLRPC.Ads_Ad) -> Unit) {
    // Remembered so the ad row keeps its horizontal scroll position across recompositions.
    val adScrollState = rememberScrollState()
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            modifier = Modifier
                .padding(vertical = 6.dp)
                .padding(horizontal = 12.dp),
            text = "تبلیغات",
            color = Color(Theme.getColor("key_graySectionText")),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = fontFamily
        )
        Row(
            modifier = Modifier
                .horizontalScroll(adScrollState)
                .background(color = Color(Theme.getColor("chat_inBubble"))),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) { ads.forEach { ad -> AdItem(ad = ad, onClick = { clickedAd -> onClick(clickedAd) }) } }
    }
}

/**
 * Changes the caller's list in place: a "More" label is appended to it, and skipped on later
 * recompositions once the list already holds that text.
 */
@Composable
private fun HashtagTrends(trends: MutableList<String?>, onClick: (String) -> Unit) {
    // Append a trailing "More" entry once
    if (!trends.contains(stringResource(R.string.More))) trends.add(LocaleController.getString("More", R.string.More))
    val hashtagTrendsScrollState = rememberScrollState()
    Row(
        modifier = Modifier
            .padding(top = 4.dp)
            .horizontalScroll(hashtagTrendsScrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        // Null entries are shown as an empty hashtag rather than skipped, so positions in the row
        // match positions in the list.
        trends.forEach { trend -> HashtagItem(hashtag = trend ?: "", onClick = { hashtag -> onClick(hashtag) }) }
    }
}
