/*
 * Sets no semantics properties, so clearAndSetSemantics with it leaves the node with no semantics.
 */
package compose.mediaChannel

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object DescriptionTextClearSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) = Unit
}
