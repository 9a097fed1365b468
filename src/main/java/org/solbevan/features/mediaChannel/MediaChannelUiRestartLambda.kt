package org.solbevan.features.mediaChannel

/* Compose lambda forwarding its captured values to MediaChannelScreen. */
class MediaChannelUiRestartLambda(private val screen: MediaChannelScreen, private val modifier: androidx.compose.ui.Modifier, private val viewModel: org.solbevan.features.mediaChannel.MediaChannelViewModel, private val onAction1: (Any?) -> Unit, private val onAction2: (Any?, Any?) -> Unit, private val onAction3: (Any?) -> Unit, private val onAction4: (Any?) -> Unit, private val onAction5: (Any?) -> Unit, private val onAction6: (Any?) -> Unit, private val onAction7: (Any?) -> Unit, private val onAction8: (Any?, Any?) -> Unit, private val onAction9: (Any?) -> Unit, private val onAction10: () -> Unit, private val onAction11: () -> Unit, private val onAction12: () -> Unit, private val onAction13: () -> Unit, private val onAction14: () -> Unit, private val onAction15: () -> Unit, private val changed: Int, private val changed1: Int) : kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, Int, kotlin.Unit> {
  /**
   * Six of these callbacks share the type () -> Unit and two share (Any?, Any?) -> Unit, so
   * swapping any of them still compiles. Check the order against MediaChannelUi by position.
   */
  override fun invoke(composer: androidx.compose.runtime.Composer, changedFlags: Int): kotlin.Unit = screen.MediaChannelUi(modifier,viewModel,onAction1,onAction2,onAction3,onAction4,onAction5,onAction6,onAction7,onAction8,onAction9,onAction10,onAction11,onAction12,onAction13,onAction14,onAction15,changed,changed1,composer,changedFlags)
}
