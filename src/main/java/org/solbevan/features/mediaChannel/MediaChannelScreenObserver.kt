/*
 * Adapts a Kotlin function into a LiveData Observer that hands each value to that function.
 * Equality and hashCode both come from the wrapped function, so two adapters around the same
 * function compare equal and share a hash code.
 */
package org.solbevan.features.mediaChannel

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class MediaChannelScreenObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate: Function<*>
        get() = function

    override fun onChanged(it: Any?) {
        // apply with an empty block returns the value itself, so the function receives exactly
        // what was observed.
        function.invoke(it.apply {})
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter)
            return functionDelegate == other.functionDelegate
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
