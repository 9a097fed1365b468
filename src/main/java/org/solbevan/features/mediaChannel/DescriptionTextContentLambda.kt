package org.solbevan.features.mediaChannel

/* Compose lambda forwarding its captured values to MediaChannelScreen. */
class DescriptionTextContentLambda(private val modifier: androidx.compose.ui.Modifier, private val index: Int, private val textStyle: androidx.compose.ui.text.TextStyle, private val title: String, private val subtitle: String, private val onAction1: (Any?) -> Unit, private val onAction2: (Any?) -> Unit, private val onAction3: (Any?) -> Unit, private val label: String, private val labelStyle: androidx.compose.ui.text.SpanStyle, private val hint: String, private val selected: Boolean, private val hintStyle: androidx.compose.ui.text.SpanStyle, private val expandedState: androidx.compose.runtime.MutableState<Any?>, private val selectedState: androidx.compose.runtime.MutableState<Any?>) : kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, Int, kotlin.Unit> {
  /**
   * No screen instance is captured here, unlike the neighbouring lambdas; descriptionTextContent
   * is called through the class. Only the invoke-time int is forwarded, with no captured change
   * masks.
   */
  override fun invoke(composer: androidx.compose.runtime.Composer, changedFlags: Int): kotlin.Unit = MediaChannelScreen.descriptionTextContent(modifier,index,textStyle,title,subtitle,onAction1,onAction2,onAction3,label,labelStyle,hint,selected,hintStyle,expandedState,selectedState,composer,changedFlags)
}
