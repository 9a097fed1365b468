/*
 * A semantics block with an empty body, so applying it sets no properties.
 */
package compose.kavosh

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

val dateAndViewCountSemantics: SemanticsPropertyReceiver.() -> Unit = {}
