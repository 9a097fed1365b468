/*
 * Renders a channel description as clickable, collapsible text. Each composition builds an
 * AnnotatedString from either the short or the full body, plus an optional show-more or show-less
 * suffix. It then styles and tags URLs, phone numbers, mentions, hashtags and other tokens. Two
 * shared MutableState flags drive it: DescriptionTextExpandOnLayout marks the text clickable after
 * layout, and DescriptionTextAnnotationClick reads the tags on tap and flips the expanded flag.
 */
package compose.mediaChannel

import android.util.Patterns
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.withStyle
import org.solbevan.ui.ActionBar.Theme

internal class DescriptionTextContent(
    private val textModifier: Modifier,
    private val collapsedMaxLine: Int,
    private val style: TextStyle,
    private val showMoreText: String,
    private val showLessText: String,
    private val onMentionClicked: (String) -> Unit,
    private val onHashtagClicked: (String) -> Unit,
    private val onLinkClicked: (String) -> Unit,
    private val expandText: String,
    private val showLessStyle: SpanStyle,
    private val collapseText: String,
    private val showMoreTextNeeded: Boolean,
    private val showMoreStyle: SpanStyle,
    private val clickableState: MutableState<Boolean>,
    private val isExpandedState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Build annotated string with url / phone / mentions support
        val annotated = AnnotatedString.Builder().apply {
            // Until the clickable flag is set, only the collapsed body is shown, with no suffix,
            // so no toggle tag exists yet.
            val initialText = if (isDescriptionClickable(clickableState)) {
                if (isDescriptionExpanded(isExpandedState)) {
                    append(expandText)
                    // The tag and the item are both the suffix text, and that tag is what the
                    // click handler looks up. The leading newline puts the suffix on its own line.
                    pushStringAnnotation(showLessText, showLessText)
                    withStyle(showLessStyle) {
                        append("\n" + showLessText)
                    }
                    pop()
                    // Each branch yields only the body text. Because the body is appended first,
                    // its indices match the built string, and the suffix after it is never
                    // linkified.
                    expandText
                } else {
                    append(collapseText)
                    // Without showMoreTextNeeded no show-more tag is added, so tapping the
                    // collapsed text cannot expand it.
                    if (showMoreTextNeeded) {
                        pushStringAnnotation(showMoreText, showMoreText)
                        withStyle(showMoreStyle) {
                            append("\n" + showMoreText)
                        }
                        pop()
                    }
                    collapseText
                }
            } else {
                append(collapseText)
                collapseText
            }

            // Linkify URLs
            val urlPattern = Patterns.WEB_URL
            val urlMatcher = urlPattern.matcher(initialText)
            while (urlMatcher.find()) {
                val start = urlMatcher.start()
                val end = urlMatcher.end()
                val url = initialText.substring(start, end)
                // The link color is looked up by theme key for each match. The Url annotation
                // carries the matched text itself, not a normalized URL.
                addStyle(SpanStyle(color = Color(Theme.getColor("chat_messageLinkIn"))), start, end)
                addStringAnnotation("Url", url, start, end)
            }

            // Linkify Phone numbers
            val phonePattern = Patterns.PHONE
            val phoneMatcher = phonePattern.matcher(initialText)
            while (phoneMatcher.find()) {
                val start = phoneMatcher.start()
                val end = phoneMatcher.end()
                val phone = initialText.substring(start, end)
                addStyle(SpanStyle(color = Color(Theme.getColor("chat_messageLinkIn"))), start, end)
                addStringAnnotation("Phone", phone, start, end)
            }

            // Linkify commands (/...), mentions (@...), hashtags (#...) and $ codes
            val atPattern = Regex(
                "(^|\\s)(/[\\w@]{1,255}|@[\\u0621-\\u064a\\w]{1,32}|#[\\w.]+|\\$[A-Z]{3,8})(?=[\\s,.]|\$)"
            )
            for (match in atPattern.findAll(initialText)) {
                // Group 1 is either the start of the input or one whitespace character, and when
                // it matched whitespace the span starts one character later. For example, in "hi
                // @bob, x" the match begins at the space (index 2) and the span covers @bob from 3
                // to 7. The lookahead leaves the comma out.
                val start = match.range.first + if (match.groupValues[1].isNotEmpty()) 1 else 0
                val end = match.range.last + 1
                val mention = initialText.substring(start, end)
                // Commands and $ codes get the type unknown and black text. The click handler
                // reads no unknown tag, so these tokens are styled but not actionable.
                val annotationType = when {
                    mention.startsWith("@") -> "Mention"
                    mention.startsWith("#") -> "Hashtag"
                    else -> "unknown"
                }

                addStyle(
                    SpanStyle(color = when (annotationType) {
                        "Mention" -> Color(Theme.getColor("chat_messageLinkIn"))
                        "Hashtag" -> Color(Theme.getColor("chat_messageLinkIn"))
                        else -> Color.Black
                    }),
                    start, end
                )
                addStringAnnotation(annotationType, mention, start, end)
            }
        }.toAnnotatedString()

        val textWrapperModifier = textModifier
            .fillMaxWidth()
            .animateContentSize()
            .clearAndSetSemantics(DescriptionTextClearSemantics)

        // Expanded text has no line cap, while collapsed text is limited to collapsedMaxLine.
        val maxLines = if (isDescriptionExpanded(isExpandedState)) Int.MAX_VALUE else collapsedMaxLine

        // Remembered without keys, so one callback object lives across recompositions and reads
        // the state holders captured at first composition.
        val onLayout = remember {
            DescriptionTextExpandOnLayout(isExpandedState, clickableState)
        }

        // Rebuilt whenever the annotated string or any handler changes, so taps resolve against
        // the tags currently shown.
        val onClick = remember(annotated, showMoreText, showLessText, onMentionClicked, onHashtagClicked, onLinkClicked) {
            DescriptionTextAnnotationClick(annotated, showMoreText, showLessText, isExpandedState, onMentionClicked, onHashtagClicked, onLinkClicked)
        }

        ClickableText(
            text = annotated,
            modifier = textWrapperModifier,
            style = style,
            maxLines = maxLines,
            onTextLayout = onLayout,
            onClick = onClick,
        )
    }
}
