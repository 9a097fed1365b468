/*
 * Draws a row of overlapping circular chat avatars, each with a small "Live" badge, for the chats
 * published by the screen's livesChat source. The composable holds a snapshot list of chats and an
 * offset counter in remembered state. It passes both, with the cap, to an observer built from
 * ExploreAppBarLivesUpdate. Only the first maxLivesCount chats are drawn, and tapping an avatar
 * hands the list, the screen and that chat to ExploreAppBarLivesChatClick.
 */
package compose.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Observer

import compose.ui.theme.fontFamily

import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.R
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.Theme

/**
 * maxLivesCount limits how many avatars are rendered and is also given to the update observer.
 */
class AppBarLivesContent(
    private val screen: ExploreScreen,
    private val maxLivesCount: Int
) {

    @Composable
    fun Content() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The list is remembered so that the observer keeps writing into the same list that
            // itemsIndexed reads. Because it is a snapshot-state list, any change to it triggers
            // recomposition.
            val lives = remember {
                mutableStateListOf<TLRPC.Chat>()
            }
            // The counter starts at 1, which gives the row a zero offset. The holder itself goes
            // to the observer, so reads here go through intValue.
            var livesOffsetCount = remember {
                mutableIntStateOf(1)
            }
            // The Observer is remembered, so observe gets the same instance on every
            // recomposition. LiveData ignores re-adding an observer with the same owner, so
            // repeated calls don't stack up.
            screen.livesChat.observe(LocalLifecycleOwner.current, remember {
                Observer(ExploreAppBarLivesUpdate(lives, maxLivesCount, livesOffsetCount))
            })

            // Shifts the whole row right 16dp for each step of livesOffsetCount above 1, e.g. 3 gives
            // 32dp.
            LazyRow(
                modifier = Modifier.offset(x = ((livesOffsetCount.intValue - 1) * 16).dp),
            ) {
                // With maxLivesCount 3 and five chats, only indices 0 to 2 are shown. With three
                // or fewer chats, the whole list is used.
                itemsIndexed(if (lives.size > maxLivesCount) {
                    lives.subList(0, maxLivesCount)
                } else {
                    lives
                }) { index, live ->
                    BoxWithConstraints(
                        propagateMinConstraints = false,
                        modifier = Modifier.offset(x = if (index == 0) 0.dp else -(index * 16).dp) // overlap each avatar with the previous one
                    ) {
                        // Each avatar is a platform view made by ExploreAppBarAvatarFactory,
                        // clipped to a 38dp circle with a 1dp title-color border. With the box
                        // offset, item 2 starts at 2×38−32 = 44dp, so neighbouring avatars overlap
                        // by 16dp.
                        AndroidView(
                            factory = ExploreAppBarAvatarFactory(live),
                            modifier = Modifier
                                .size(38.dp)
                                .clip(CircleShape)
                                .border(
                                    1.dp,
                                    Color(Theme.getColor("actionBarDefaultTitle")),
                                    CircleShape
                                )
                                .clickable(
                                    onClick = ExploreAppBarLivesChatClick(
                                        lives,
                                        screen,
                                        live
                                    )
                                )
                        )
                        // The badge is aligned to the bottom center of the avatar's box. It is
                        // filled with the action bar background and outlined in the title color.
                        Box(
                            contentAlignment = Alignment.TopStart,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .clip(RoundedCornerShape(2.dp))
                                .border(1.dp, Color(Theme.getColor("actionBarDefaultTitle")), RoundedCornerShape(2.dp))
                                .background(Color(Theme.getColor("actionBarDefault")))
                                .padding(horizontal = 2.dp)
                        ) {
                            // Shows the localized "Live" label at 7sp bold in the shared
                            // fontFamily.
                            Text(
                                text = LocaleController.getString("Live", R.string.Live),
                                color = Color(Theme.getColor("actionBarDefaultTitle")),
                                fontSize = 7.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = fontFamily
                            )
                        }
                    }
                }
            }
        }
    }
}
