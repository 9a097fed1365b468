package org.solbevan.features.mediaChannel

/* Compose lambda forwarding its captured values to MediaChannelScreen. */
class HeaderRestartLambda(private val screen: MediaChannelScreen, private val chat: org.solbevan.tgnet.TLRPC.Chat?, private val full: org.solbevan.tgnet.TLRPC.ChatFull?, private val list: List<Any?>, private val onAction1: (Any?) -> Unit, private val onAction2: (Any?) -> Unit, private val onAction3: (Any?) -> Unit, private val onAction4: () -> Unit, private val onAction5: () -> Unit, private val onAction6: () -> Unit, private val onAction7: (Any?, Any?) -> Unit, private val changed: Int, private val changed1: Int) : kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, Int, kotlin.Unit> {
  /**
   * chat and full may be null and are passed through unchecked, so handling a missing chat rests
   * with Header. The Composer and int follow the two masks.
   */
  override fun invoke(composer: androidx.compose.runtime.Composer, changedFlags: Int): kotlin.Unit = screen.Header(chat,full,list,onAction1,onAction2,onAction3,onAction4,onAction5,onAction6,onAction7,changed,changed1,composer,changedFlags)
}
