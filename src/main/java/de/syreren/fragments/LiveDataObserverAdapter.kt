/*
 * Wraps a plain function as a LiveData observer of untyped values and passes each change straight
 * through.
 */
package de.syreren.fragments

import androidx.lifecycle.Observer

private class LiveDataObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }
}
