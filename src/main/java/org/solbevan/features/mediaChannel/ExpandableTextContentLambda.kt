package org.solbevan.features.mediaChannel

/* Compose lambda forwarding its captured values to MediaChannelScreen. */
class ExpandableTextContentLambda(private val scrollState: androidx.compose.foundation.ScrollState, private val screen: MediaChannelScreen, private val index: Int, private val title: String, private val items: java.util.ArrayList<Any?>, private val textStyle: androidx.compose.ui.text.TextStyle, private val subtitle: String, private val spanStyle: androidx.compose.ui.text.SpanStyle, private val expandedState: androidx.compose.runtime.MutableState<Any?>, private val selectedState: androidx.compose.runtime.MutableState<Any?>, private val modifier: androidx.compose.ui.Modifier, private val label: String, private val count: Int, private val hint: String, private val onClick: (Any?) -> Unit, private val onLongClick: (Any?) -> Unit, private val onSelect: (Any?) -> Unit) : kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, Int, kotlin.Unit> {
  /**
   * Arguments reach expandableTextContent by position, so their order must match its parameter
   * list. The Composer and the int supplied by Compose always come last, after every captured
   * value.
   */
  override fun invoke(composer: androidx.compose.runtime.Composer, changedFlags: Int): kotlin.Unit = screen.expandableTextContent(scrollState,index,title,items,textStyle,subtitle,spanStyle,expandedState,selectedState,modifier,label,count,hint,onClick,onLongClick,onSelect,composer,changedFlags)
}
