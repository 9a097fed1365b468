/*
 * Wraps a Kotlin function as a LiveData Observer that forwards each value to it. Equality and hash
 * come from the wrapped function, so two adapters around one function count as the same observer.
 */
package compose.explore

import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class LiveDataObserverAdapter<T>(private val function: Function1<T, Unit>) : Observer<T>,
    FunctionAdapter {

    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && this.getFunctionDelegate() == other.getFunctionDelegate()

    override fun getFunctionDelegate(): Function<*> =
        function

    override fun hashCode(): Int =
        getFunctionDelegate().hashCode()

    override fun onChanged(value: T) {
        function.invoke(value)
    }
}
