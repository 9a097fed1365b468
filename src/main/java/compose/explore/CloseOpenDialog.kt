/*
 * Closes the dialog by setting the shared Compose open flag to false.
 */
package compose.explore

import androidx.compose.runtime.MutableState

private class CloseOpenDialog(
    private val openDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        openDialog.value = false
    }
}
