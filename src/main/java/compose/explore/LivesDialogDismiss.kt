/*
 * Holds the openDialog state it was built with, so every dismiss acts on that same state object.
 */
package compose.explore

import androidx.compose.runtime.MutableState

/**
 * Every dismiss passes openDialog and false to contentLambda19.
 */
internal class LivesDialogDismiss(private val openDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        contentLambda19(openDialog, false)
    }
}
