/*
 * Wraps MediaChannelScreen.bottomSheetContent as a ColumnScope composable lambda that holds the
 * screen and four callbacks until Compose calls it.
 */
package org.solbevan.features.mediaChannel

/* Compose lambda forwarding its captured values to MediaChannelScreen. */
class BottomSheetContentLambda(private val screen: MediaChannelScreen, private val onAction1: () -> Unit, private val onAction2: () -> Unit, private val onAction3: () -> Unit, private val onAction4: () -> Unit) : kotlin.jvm.functions.Function3<androidx.compose.foundation.layout.ColumnScope, androidx.compose.runtime.Composer, Int, kotlin.Unit> {
  /**
   * The arguments go by position: the captured callbacks first, then the ColumnScope, Composer and
   * change flags that Compose supplies.
   */
  override fun invoke(columnScope: androidx.compose.foundation.layout.ColumnScope, composer: androidx.compose.runtime.Composer, changedFlags: Int): kotlin.Unit = screen.bottomSheetContent(onAction1,onAction2,onAction3,onAction4,columnScope,composer,changedFlags)
}
