/*
 * After each text layout while the description is collapsed, marks it clickable so the next
 * composition can add the show-more suffix. The layout result itself is not read.
 */
package compose.mediaChannel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

internal class DescriptionTextExpandOnLayout(
    private val isExpanded: MutableState<Boolean>,
    private val clickable: MutableState<Boolean>,
) : (TextLayoutResult) -> Unit {
    override fun invoke(layout: TextLayoutResult) {
        if (!isDescriptionExpanded(isExpanded)) {
            setDescriptionClickable(clickable, true)
        }
    }
}
