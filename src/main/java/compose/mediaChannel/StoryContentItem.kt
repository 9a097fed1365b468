/*
 * Draws one story page: an Android view for the page's image, then a half-transparent black strip
 * at the bottom holding its caption. The caption comes from the message of listOfImages[page],
 * which is cut to a short collapsed form and passed, with the full text and its entities, to the
 * screen's ExpandableText. The collapsed text and the see-more flag are written into the shared
 * Ref holders on each composition, just before ExpandableText reads them.
 */
package compose.mediaChannel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.unit.sp
import compose.ui.theme.fontFamily
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.browser.Browser
import org.solbevan.ui.ActionBar.Theme
import kotlin.jvm.internal.Ref
import java.util.Locale

/**
 * Holds no state of its own, and scope must be the BoxScope the page is drawn in, because the
 * caption strip is aligned through it.
 */
internal class StoryContentItem(
    private val listOfImages: SnapshotStateList<MessageObject>,
    private val scope: BoxScope,
    private val collapseText: Ref.ObjectRef<String>,
    private val showMoreTextNeeded: Ref.BooleanRef,
    private val screen: MediaChannelScreen
) {
    // One story page: the image view with its caption laid over the bottom.
    @Composable
    operator fun invoke(page: Int) {
        // The factory and update lambdas are remembered per list and page, so they are rebuilt
        // only when either key changes.
        AndroidView(
            factory = remember(listOfImages, page) { storyImageFactory(listOfImages, page) },
            modifier = Modifier,
            update = remember(listOfImages, page) { storyImageUpdate(listOfImages, page) },
        )

        Box(
            modifier = with(scope) {
                // align exists only inside BoxScope, hence with(scope), and the background is
                // chained after the top padding, so the 10dp gap above the caption is not
                // darkened.
                Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp)
                    .align(Alignment.BottomCenter)
            }
                .then(Modifier.background(
                    color = Color.Black.copy(alpha = 0.5f)
                )),
            contentAlignment = Alignment.TopStart,
        ) {
            // Collapsed caption: at most the first four lines, cut down when still too long
            val lines = listOfImages[page].messageOwner.message.split("\n").take(4)
            // The first four lines, joined again, form a prefix of the message, so six
            // ten-character lines give 43 characters, which are kept as they are.
            collapseText.element = lines.joinToString("\n")

            if (lines.joinToString("\n").length > 110) {
                // The joined prefix is over 110 characters, so the message is too and substring
                // stays in range, and after dropping 25, 85 remain, so a 200-character single line
                // shows its first 85.
                collapseText.element = listOfImages[page].messageOwner.message.substring(0, 110)
                collapseText.element = collapseText.element?.dropLast(25)
            }

            // Set to true for every page, whatever the caption length.
            showMoreTextNeeded.element = true

            screen.ExpandableText(
                messageOwnerId = listOfImages[page].getId(),
                messageOwnerMessage = listOfImages[page].messageOwner.message,
                collapsedText = collapseText.element,
                entities = listOfImages[page].messageOwner.entities,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 25.dp)
                    .padding(horizontal = 18.dp),
                textStyle = TextStyle(
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = fontFamily,
                    textDirection = TextDirection.ContentOrRtl
                ),
                seeMoreNeeded = showMoreTextNeeded.element,
                linkAnnotationStyle = SpanStyle(
                    color = Color(Theme.getColor("chat_messageLinkIn")),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontFamily
                ),
                onSeeMoreClick = screen.storyExpandAction(),
                onSeeLessClick = {},
                onAnnotationClicked = { url ->
                    Browser.openUrl(
                        screen.context,
                        if (!(url.lowercase(Locale.getDefault()).contains("://"))) "http://$url" else url
                    )

                    screen.applyActionBarPadding = true
                    screen.onFragmentDestroy()
                    screen.enableActionBar()
                }
            )
        }
    }
}
