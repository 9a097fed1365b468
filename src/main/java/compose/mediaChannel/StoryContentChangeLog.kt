package compose.mediaChannel

import android.util.Log

/** Logs a story change with the given value. */
internal object StoryContentChangeLog : (Int) -> Unit {
    override fun invoke(page: Int) {
        // Logged at info level under the tag DATA, with no other effect.
        Log.i("DATA", "Story Change $page")
    }
}
