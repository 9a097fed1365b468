/*
 * Shows live chats in an app-bar row that can shift sideways. Each composition keeps a remembered
 * chat list and offset count, wraps a LivesChangedHandler built over both (plus the maximum count)
 * in one observer, and subscribes it to the screen's livesChat data. The row's items come from
 * LivesRowContent over the same list, so changes to that state recompose the row.
 */
package compose.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp

import org.solbevan.tgnet.TLRPC

// Class to handle live row content
internal class AppBarLivesRowContent(
    private val screen: TrendsScreen,
    private val maxLivesCount: Int
) {

    @Composable
    operator fun invoke() {
        val livesDataList = remember { mutableStateListOf<TLRPC.Chat>() }
        // Starts at 1, so the offset below is (1 - 1) * 16 = 0dp; a value of 3 shifts the row
        // 32dp.
        val livesOffsetCount = remember { mutableIntStateOf(1) }
        val lifecycleOwner = LocalLifecycleOwner.current

        // Remembered so each recomposition passes the same observer instance, which LiveData
        // ignores when it is already registered with this owner.
        val livesObserver = remember {
            LiveDataObserverAdapter(
                LivesChangedHandler(
                    livesDataList,
                    maxLivesCount,
                    livesOffsetCount
                )
            )
        }

        screen.livesChat.observe(lifecycleOwner, livesObserver)

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            LazyRow(
                modifier = Modifier.offset((livesOffsetCount.intValue - 1) * 16.dp, 0.dp),
                content = LivesRowContent(livesDataList, maxLivesCount, screen)
            )
        }
    }
}
