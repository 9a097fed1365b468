package org.solbevan.features.mediaChannel

/* Compose lambda forwarding its captured values to MediaChannelScreen. */
class ExpandableTextRestartLambda(private val screen: MediaChannelScreen, private val index: Int, private val items: java.util.ArrayList<Any?>, private val modifier: androidx.compose.ui.Modifier, private val contentModifier: androidx.compose.ui.Modifier, private val textStyle: androidx.compose.ui.text.TextStyle, private val title: String, private val subtitle: String, private val selected: Boolean, private val count: Int, private val label: String, private val labelStyle: androidx.compose.ui.text.SpanStyle, private val hint: String, private val hintStyle: androidx.compose.ui.text.SpanStyle, private val onClick: (Any?) -> Unit, private val onLongClick: (Any?) -> Unit, private val onSelect: (Any?) -> Unit, private val changed: Int, private val changed1: Int, private val changed2: Int) : kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, Int, kotlin.Unit> {
  /**
   * The three captured change masks go ahead of the invoke-time Composer and int. Adding a
   * parameter to ExpandableText means changing both this constructor and this positional call.
   */
  override fun invoke(composer: androidx.compose.runtime.Composer, changedFlags: Int): kotlin.Unit = screen.ExpandableText(index,items,modifier,contentModifier,textStyle,title,subtitle,selected,count,label,labelStyle,hint,hintStyle,onClick,onLongClick,onSelect,changed,changed1,changed2,composer,changedFlags)
}
