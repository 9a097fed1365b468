package org.solbevan.features.mediaChannel

/* Compose lambda forwarding its captured values to MediaChannelScreen. */
class MediaChannelScreenLambda74(private val screen: MediaChannelScreen, private val onAction1: () -> Unit, private val onAction2: () -> Unit, private val onAction3: () -> Unit, private val onAction4: () -> Unit) : kotlin.jvm.functions.Function3<androidx.compose.foundation.layout.ColumnScope, androidx.compose.runtime.Composer, Int, kotlin.Unit> {
  /**
   * The ColumnScope arrives first but is passed after the four callbacks, just ahead of the
   * Composer and the int.
   */
  override fun invoke(p1: androidx.compose.foundation.layout.ColumnScope, p2: androidx.compose.runtime.Composer, p3: Int): kotlin.Unit = screen.content74(onAction1,onAction2,onAction3,onAction4,p1,p2,p3)
}
