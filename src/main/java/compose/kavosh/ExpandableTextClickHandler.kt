/*
 * Turns a tap at a character offset of annotated text into an action. It looks up the annotations
 * at that offset, then either toggles the shared expanded flag or passes the annotation's item to
 * the mention, hashtag or link callback.
 */
package compose.kavosh

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString

class ExpandableTextClickHandler(private val annotatedText: AnnotatedString, private val showMoreText: String, private val showLessText: String, private val isExpanded: MutableState<Boolean>, private val onMentionClicked: (String) -> Unit, private val onHashtagClicked: (String) -> Unit, private val onLinkClicked: (String) -> Unit) : (Int) -> Unit {

    /**
     * Each tag is checked separately, so an offset covered by several tagged annotations fires
     * every matching action, using only the first annotation per tag.
     */
    override fun invoke(offset: Int) {
        // Check if "Show more" or "Show less" was clicked
        annotatedText.getStringAnnotations(showMoreText, offset, offset).firstOrNull()?.let {
            isExpanded.value = !isExpanded.value
        }
        // If the show-more and show-less texts are equal, a tap on that annotation flips the flag
        // twice and leaves it unchanged.
        annotatedText.getStringAnnotations(showLessText, offset, offset).firstOrNull()?.let {
            isExpanded.value = !isExpanded.value
        }
        annotatedText.getStringAnnotations("Mention", offset, offset).firstOrNull()?.let {
            onMentionClicked(it.item)
        }
        annotatedText.getStringAnnotations("Hashtag", offset, offset).firstOrNull()?.let {
            onHashtagClicked(it.item)
        }
        annotatedText.getStringAnnotations("Url", offset, offset).firstOrNull()?.let {
            onLinkClicked(it.item)
        }
    }
}
