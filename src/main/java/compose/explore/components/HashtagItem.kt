/*
 * Draws one hashtag as a clickable pill with a border, filled with the incoming-bubble colour,
 * holding an icon followed by the tag text. The border, the icon tint and the text all use the
 * action-background colour. Which icon appears depends only on whether the label equals the
 * localized More string. onClick always receives the shown string unchanged.
 */
package compose.explore.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import compose.ui.theme.AppFontFamily as appFontFamily

import org.solbevan.messenger.R
import org.solbevan.ui.ActionBar.Theme

/**
 * The clip, border and background shapes all use this radius, so the three outlines line up
 * exactly.
 */
private val RADIUS = 14.dp
/**
 * Width of the outline drawn around the pill.
 */
private val STROKE = 1.5.dp

@Composable
fun HashtagItem(
    modifier: Modifier = Modifier,
    hashtag: String,
    onClick: (String) -> Unit
) {
    // The first 2dp padding works as a margin outside the border. The clip before clickable keeps
    // the ripple inside the pill. Border comes before background, so it is drawn over the fill.
    // The last padding, 16dp across and 2dp down, lies inside the clickable area.
    Row(
        modifier = modifier
            .padding(2.dp)
            .clip(RoundedCornerShape(RADIUS))
            .border(
                STROKE,
                Color(Theme.getColor(Theme.key_chats_actionBackground)),
                RoundedCornerShape(RADIUS)
            )
            .background(
                Color(Theme.getColor(Theme.key_chat_inBubble)),
                RoundedCornerShape(RADIUS)
            )
            .clickable { onClick(hashtag) }
            .padding(horizontal = 16.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The "More" entry gets a read-more icon instead of the tag icon
        Icon(
            painter = painterResource(
                if (hashtag != stringResource(R.string.More)) R.drawable.ic_tag
                else R.drawable.ic_read_more
            ),
            contentDescription = "tag",
            tint = Color(
                Theme.getColor(Theme.key_chats_actionBackground)
            )
        )
        // The font family given as its own argument is merged with the style, which sets only the
        // colour and the 14sp size.
        Text(
            text = hashtag,
            fontFamily = appFontFamily,
            style = TextStyle(
                color = Color(
                    Theme.getColor(Theme.key_chats_actionBackground)
                ),
                fontSize = 14.sp,
            )
        )
    }
}
