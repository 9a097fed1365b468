/*
 * Function object that forwards each call to the report-chat callback.
 */
package compose.mediaChannel

internal class BottomSheetReportChatClick(
    private val onReportChatClicked: () -> Unit,
) : () -> Unit {
    override fun invoke() = onReportChatClicked()
}
