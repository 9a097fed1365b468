/*
 * Renders one ad as a clickable tile, with a cropped rounded image above a centred title of up to
 * two lines. The image comes from the local file path of the ad photo closest to 90px, which Coil
 * loads, and a tap hands the whole ad object back through onClick. Theme colours are read on each
 * composition, right after the theme's auto-night conditions are checked.
 */
package compose.explore.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import compose.ui.theme.AppFontFamily as appFontFamily

import org.solbevan.messenger.FileLoader
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.Theme

@Composable
fun AdItem(
    modifier: Modifier = Modifier,
    ad: TLRPC.Ads_Ad,
    onClick: (TLRPC.Ads_Ad) -> Unit
) {
    // Runs on every recomposition of the tile, before the Theme.getColor lookup for the title
    // colour further down.
    Theme.checkAutoNightThemeConditions()

    val context = LocalContext.current

    // Local file path of the ad photo closest to 90px; an ad without photos has none
    val photo: TLRPC.PhotoSize? = FileLoader.getClosestPhotoSizeWithSize(ad.photos, 90)
    // The second argument of getPathToAttach is true and the result is turned into a String. When
    // the ad has no photo, icon stays null and that null is passed unchanged into the image
    // request.
    val icon: String? = photo?.let { FileLoader.getPathToAttach(it, true).toString() }

    // Modifiers apply from the outside in. The clip comes before clickable, so the ripple keeps
    // the rounded corners. The 8dp padding sits inside the touch area. The 72dp width then limits
    // only the content, so the tile is 8 + 72 + 8 = 88dp wide and the 64dp image fits within it.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick(ad) }
            .padding(8.dp)
            .width(72.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // image
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(icon)
                .build(),
            contentDescription = "icon",
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        // title
        Text(
            text = ad.title,
            modifier = Modifier
                .padding(top = 4.dp),
            style = TextStyle(
                color = Color(
                    Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)
                ),
                fontSize = 12.sp,
                fontFamily = appFontFamily
            ),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
