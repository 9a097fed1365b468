/*
 * Handles a tap at a character offset in the description's annotated text. It looks up each
 * annotation tag at that offset and sends the tap either to the expand toggle or to a callback.
 */
package compose.mediaChannel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString

internal class DescriptionTextAnnotationClick(
    private val annotatedText: AnnotatedString,
    private val showMoreText: String,
    private val showLessText: String,
    private val isExpanded: MutableState<Boolean>,
    private val onMentionClicked: (String) -> Unit,
    private val onHashtagClicked: (String) -> Unit,
    private val onLinkClicked: (String) -> Unit,
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        // The show-more and show-less suffixes are tagged with their own text, so a tap on either
        // one flips the expanded flag. The built text only ever holds one of them at a time.
        if (
            annotatedText
                .getStringAnnotations(showMoreText, offset, offset)
                .firstOrNull() != null
        ) {
            setDescriptionExpanded(isExpanded, !isDescriptionExpanded(isExpanded))
        }

        if (
            annotatedText
                .getStringAnnotations(showLessText, offset, offset)
                .firstOrNull() != null
        ) {
            setDescriptionExpanded(isExpanded, !isDescriptionExpanded(isExpanded))
        }

        // These lookups are independent, so a span with several tags fires every matching
        // callback. For example, text matched as both a URL and a phone number triggers both.
        annotatedText
            .getStringAnnotations("Mention", offset, offset)
            .firstOrNull()
            ?.let { onMentionClicked(it.item) }

        annotatedText
            .getStringAnnotations("Hashtag", offset, offset)
            .firstOrNull()
            ?.let { onHashtagClicked(it.item) }

        annotatedText
            .getStringAnnotations("Url", offset, offset)
            .firstOrNull()
            ?.let { onLinkClicked(it.item) }

        // Phone taps go through the link callback with a tel: prefix, so the item 5551234 becomes
        // tel:5551234.
        annotatedText
            .getStringAnnotations("Phone", offset, offset)
            .firstOrNull()
            ?.let { onLinkClicked("tel:" + it.item) }
    }
}
