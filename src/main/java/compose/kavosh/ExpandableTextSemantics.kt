/*
 * Sets the accessibility state description of expandable text to a spoken form that
 * createTalkBackDescription builds from the text and its message entities.
 */
package compose.kavosh

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.stateDescription
import org.solbevan.tgnet.TLRPC

class ExpandableTextSemantics(val text: String, val entities: ArrayList<TLRPC.MessageEntity>) : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.stateDescription = createTalkBackDescription(text, entities)
    }

}
