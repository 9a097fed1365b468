package org.solbevan.features.mediaChannel

/* Compose lambda forwarding its captured values to MediaChannelScreen. */
class MediaChannelListContentLambda(private val viewModel: org.solbevan.features.mediaChannel.MediaChannelViewModel, private val screen: MediaChannelScreen, private val onAction1: (Any?) -> Unit, private val onAction2: (Any?, Any?) -> Unit, private val onAction3: (Any?) -> Unit, private val onAction4: (Any?) -> Unit, private val onAction5: (Any?) -> Unit, private val onAction6: (Any?) -> Unit, private val onAction7: (Any?) -> Unit, private val onAction8: (Any?, Any?) -> Unit, private val onAction9: (Any?) -> Unit, private val pageIndex: androidx.compose.runtime.MutableIntState) : kotlin.jvm.functions.Function1<androidx.compose.foundation.lazy.LazyListScope, kotlin.Unit> {
  /**
   * pageIndex is a MutableIntState, so mediaChannelListContent reads and writes the same index
   * object the caller holds. Items are declared on listScope.
   */
  override fun invoke(listScope: androidx.compose.foundation.lazy.LazyListScope): kotlin.Unit = screen.mediaChannelListContent(viewModel,onAction1,onAction2,onAction3,onAction4,onAction5,onAction6,onAction7,onAction8,onAction9,pageIndex,listScope)
}
