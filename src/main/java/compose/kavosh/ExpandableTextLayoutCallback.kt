/*
 * Runs after each text layout. While the text is collapsed and overflowing, it marks the text
 * clickable and records the offset where the last collapsed line ends.
 */
package compose.kavosh

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

class ExpandableTextLayoutCallback(private val collapsedMaxLine: Int, private val isExpanded: MutableState<Boolean>, private val clickable: MutableState<Boolean>, private val lastCharIndex: MutableIntState) : (TextLayoutResult) -> Unit {
    override fun invoke(textLayoutResult: TextLayoutResult) {
        // Once expanded, nothing is written, so lastCharIndex keeps its collapsed value.
        if (!isExpanded.value && textLayoutResult.hasVisualOverflow) {
            clickable.value = true
            // With collapsedMaxLine 3, this reads the end of line index 2, the third line.
            lastCharIndex.intValue = textLayoutResult.getLineEnd(collapsedMaxLine - 1)
        }
    }
}
