/*
 * Shows a message caption in a vertically scrolling column as clickable text that is cut to a set
 * number of lines and can be expanded by tapping a label appended to it. Two shared mutable states
 * drive it: clickableState is set to true on each layout while the text is collapsed, and
 * isExpandedState is flipped by taps on the label and picks maxLines. On a tap, the character
 * position is matched against string annotations to toggle expansion or to pass mention, hashtag
 * and URL values to the callbacks.
 */
package compose.mediaChannel

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import compose.kavosh.addEntitiesToText
import compose.kavosh.createTalkBackDescription
import org.solbevan.tgnet.TLRPC

internal class ExpandableTextContent(
    private val scrollState: ScrollState,
    private val screen: MediaChannelScreen,
    private val messageId: Int,
    private val collapseText: String,
    private val entities: ArrayList<TLRPC.MessageEntity>,
    private val style: TextStyle,
    private val showMoreText: String,
    private val showMoreStyle: SpanStyle,
    private val clickableState: MutableState<Boolean>,
    private val isExpandedState: MutableState<Boolean>,
    private val textModifier: Modifier,
    private val collapsedMaxLine: Int,
    private val showLessText: String,
    private val onMentionClicked: (String) -> Unit,
    private val onHashtagClicked: (String) -> Unit,
    private val onLinkClicked: (String) -> Unit,
    private val expandText: String
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .verticalScroll(scrollState)
        ) {
            // The string is rebuilt on every recomposition, so its content follows the current
            // values of both states.
            val annotatedString = buildAnnotatedString {
                if (clickableState.value) {
                    // In this branch no caption text is appended, so the string holds at most the
                    // label.
                    if (isExpandedState.value) {
                        // an expanded, clickable text opens the message in the chat
                        screen.goToChat(screen.dialog_id, messageId)
                        // After navigating, these calls turn highlight mode off, switch to grid
                        // mode, collapse the image and enable the action bar.
                        screen.setShowHighLightMode(false)
                        screen.setShowInGridMood(true)
                        screen.setImageExpanded(false)
                        screen.enableActionBar()
                    } else {
                        append(addEntitiesToText(collapseText, entities, style))
                    }
                } else {
                    append(addEntitiesToText(collapseText, entities, style))
                }
                // An empty caption gets no label, so there is no range that toggles expansion.
                if (collapseText.isNotEmpty()) {
                    // The tag and value are both showMoreText so that onClick can find this range
                    // by that tag. The range covers only the label characters and is closed by
                    // pop.
                    pushStringAnnotation(
                        tag = showMoreText,
                        annotation = showMoreText,
                    )
                    withStyle(showMoreStyle) {
                        append(showMoreText)
                    }
                    pop()
                }
            }
            val textWrapperModifier = textModifier
                .fillMaxWidth()
                .animateContentSize()
                .clearAndSetSemantics {
                    // clearAndSetSemantics drops the text's own semantics, so TalkBack reads only
                    // this description.
                    stateDescription = createTalkBackDescription(
                        expandText,
                        entities
                    )
                }
            ClickableText(
                text = annotatedString,
                modifier = textWrapperModifier,
                style = style,
                maxLines = if (isExpandedState.value) {
                    // Int.MAX_VALUE removes the line limit; animateContentSize animates the height
                    // change.
                    Int.MAX_VALUE
                } else {
                    collapsedMaxLine
                },
                onTextLayout = { textLayoutResult ->
                    // mark the text clickable while it is collapsed
                    if (!isExpandedState.value) {
                        clickableState.value = true
                    }
                },
                onClick = { position ->
                    // find which annotation range the click occurred
                    val showMore = annotatedString.getStringAnnotations(
                        tag = showMoreText,
                        start = position,
                        end = position,
                    ).firstOrNull()
                    if (showMore != null) {
                        // With start and end both equal to position, the lookup returns
                        // annotations whose range covers that character. For example, caption "Hi"
                        // plus label "more" puts the label at offsets 2 to 5, so a tap at 3
                        // toggles expansion and the new maxLines applies on the next
                        // recomposition.
                        isExpandedState.value = !isExpandedState.value
                    }
                    // find which annotation range the click occurred
                    val showLess = annotatedString.getStringAnnotations(
                        tag = showLessText,
                        start = position,
                        end = position,
                    ).firstOrNull()
                    if (showLess != null) {
                        // This lookup uses showLessText as the tag and toggles the same state when
                        // a range with that tag covers the position.
                        isExpandedState.value = !isExpandedState.value
                    }
                    val mention = annotatedString.getStringAnnotations(
                        tag = "Mention",
                        start = position,
                        end = position,
                    ).firstOrNull()
                    if (mention != null) {
                        // Each tag is checked on its own, so a position covered by several tags
                        // triggers every matching action.
                        onMentionClicked(mention.item)
                    }
                    val hashtag = annotatedString.getStringAnnotations(
                        tag = "Hashtag",
                        start = position,
                        end = position,
                    ).firstOrNull()
                    if (hashtag != null) {
                        onHashtagClicked(hashtag.item)
                    }
                    val url = annotatedString.getStringAnnotations(
                        tag = "Url",
                        start = position,
                        end = position,
                    ).firstOrNull()
                    if (url != null) {
                        onLinkClicked(url.item)
                    }
                },
            )
        }
    }
}
