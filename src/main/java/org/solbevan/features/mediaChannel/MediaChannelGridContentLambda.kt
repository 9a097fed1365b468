package org.solbevan.features.mediaChannel

/* Compose lambda forwarding its captured values to MediaChannelScreen. */
class MediaChannelGridContentLambda(private val viewModel: org.solbevan.features.mediaChannel.MediaChannelViewModel, private val screen: MediaChannelScreen, private val state: androidx.compose.runtime.State<Any?>, private val onPick: (Any?, Any?) -> Unit, private val onTab: (Any?) -> Unit, private val onDismiss: (Any?) -> Unit, private val onOpen: () -> Unit, private val onClose: () -> Unit, private val scope: kotlinx.coroutines.CoroutineScope, private val sheetState: androidx.compose.material3.SheetState, private val showSheet: androidx.compose.runtime.MutableState<Boolean>, private val pendingItem: androidx.compose.runtime.MutableState<Any?>, private val flag: androidx.compose.runtime.MutableState<Boolean>, private val listState: androidx.compose.foundation.lazy.LazyListState) : kotlin.jvm.functions.Function1<androidx.compose.foundation.lazy.grid.LazyGridScope, kotlin.Unit> {
  /**
   * This is a LazyGridScope builder rather than a composable, so no Composer is passed and grid
   * items are added through gridScope. screen is the receiver, so it is not among the arguments.
   */
  override fun invoke(gridScope: androidx.compose.foundation.lazy.grid.LazyGridScope): kotlin.Unit = screen.mediaChannelGridContent(viewModel,state,onPick,onTab,onDismiss,onOpen,onClose,scope,sheetState,showSheet,pendingItem,flag,listState,gridScope)
}
