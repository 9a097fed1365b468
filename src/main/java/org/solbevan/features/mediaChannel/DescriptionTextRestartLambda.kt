package org.solbevan.features.mediaChannel

/* Compose lambda forwarding its captured values to MediaChannelScreen. */
class DescriptionTextRestartLambda(private val screen: MediaChannelScreen, private val modifier: androidx.compose.ui.Modifier, private val contentModifier: androidx.compose.ui.Modifier, private val textStyle: androidx.compose.ui.text.TextStyle, private val title: String, private val subtitle: String, private val selected: Boolean, private val index: Int, private val label: String, private val labelStyle: androidx.compose.ui.text.SpanStyle, private val hint: String, private val hintStyle: androidx.compose.ui.text.SpanStyle, private val onAction1: (Any?) -> Unit, private val onAction2: (Any?) -> Unit, private val onAction3: (Any?) -> Unit, private val changed: Int, private val changed1: Int, private val changed2: Int) : kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, Int, kotlin.Unit> {
  /**
   * The three captured masks precede the invoke-time Composer and int. Changing DescriptionText's
   * parameter list means updating both this constructor and this positional call.
   */
  override fun invoke(composer: androidx.compose.runtime.Composer, changedFlags: Int): kotlin.Unit = screen.DescriptionText(modifier,contentModifier,textStyle,title,subtitle,selected,index,label,labelStyle,hint,hintStyle,onAction1,onAction2,onAction3,changed,changed1,changed2,composer,changedFlags)
}
