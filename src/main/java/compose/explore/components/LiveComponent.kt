/*
 * Draws a tappable entry for a chat: a round avatar framed by an orange ring and a pulsing
 * outline, with a ChatLiveStream badge and the chat title below. One remembered Animatable drives
 * the pulse: a LaunchedEffect moves it from 0 to 1 over and over, and the ring reads its value in
 * a scale modifier. A tap anywhere in the column passes the same chat back through onClick.
 */
package compose.explore.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import compose.ui.theme.AppFontFamily

import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.R
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.Theme

@Composable
fun LiveComponent(chat: TLRPC.Chat, onClick: (TLRPC.Chat) -> Unit) {
    // The list holds one Animatable, so one ring is drawn; remember keeps its value across
    // recompositions so the pulse does not reset.
    val scales = listOf(remember { Animatable(0f) })

    // Each ring grows from 0 to full size and restarts, giving a pulsing effect
    scales.forEach {
        // With the Unit key the effect starts once when the composable enters and is not restarted
        // on recomposition; the endless animateTo suspends until the composable leaves and its
        // coroutine is cancelled.
        LaunchedEffect(Unit) {
            it.animateTo(
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = 1500,
                        delayMillis = 0,
                        easing = LinearOutSlowInEasing
                    ),
                    repeatMode = RepeatMode.Restart
                )
            )
        }
    }

    // Clip comes before clickable so the ripple keeps the 8dp corners, and padding comes after it
    // so the padded area also takes taps.
    Column(
        Modifier.clip(RoundedCornerShape(8.dp))
            .clickable { onClick(chat) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            Modifier
                .size(60.dp)
                .clip(CircleShape)
                .background(Color(0xFF373737))
        ) {
            scales.forEach {
                // Scale runs from 0 to 1, so the ring grows from the centre to the 60dp edge of
                // the clipped parent; with LinearOutSlowInEasing it grows fast at first and then
                // slows.
                Box(modifier = Modifier
                    .scale(it.value)
                    .fillMaxSize()
                    .clip(CircleShape)
                    .border(1.dp, Color(0x33ffffff), CircleShape)) {}
            }
            // A 160dp corner radius on a 60dp box is reduced to fit, so the orange border is a
            // full circle drawn over the pulsing ring.
            Box(
                modifier = Modifier
                    .border(1.dp, Color(0xFFE67429), RoundedCornerShape(160.dp))
                    .fillMaxSize()
            )

            // The factory runs once, so the view keeps the chat from the first composition; 10dp
            // padding leaves a 40dp avatar inside the 60dp box.
            AndroidView(
                factory = {
                    AvatarImageLoader(it, null, chat)
                },
                modifier = Modifier
                    .padding(10.dp)
                    .clip(CircleShape)
                    .align(Alignment.Center)
            )
        }

        // The -8dp offset moves the badge up over the avatar's lower edge without changing the
        // layout, so the title's position is unaffected.
        Text(
            text = LocaleController.getString("ChatLiveStream", R.string.ChatLiveStream),
            modifier = Modifier
                .offset(y = (-8).dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color(0xFFE67429))
                .border(1.dp, Color.White, RoundedCornerShape(4.dp))
                .padding(horizontal = 4.dp),
            color = Color.White,
            style = TextStyle(
                fontSize = 10.sp,
                fontFamily = AppFontFamily
            )
        )

        // The text colour is read from Theme each time this recomposes.
        Text(
            text = chat.title, modifier = Modifier.padding(top = 2.dp),
            style = TextStyle(
                color = Color(Theme.getColor("windowBackgroundWhiteBlackText")),
                fontSize = 12.sp,
                fontFamily = AppFontFamily
            )
        )
    }
}
