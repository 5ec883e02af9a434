/*
 * Adapts a plain Kotlin function to a lifecycle Observer, passing each changed value straight to
 * it.
 */
package de.syreren

import androidx.lifecycle.Observer

class ObserverAdapter(private val function: (data: Any?) -> Unit) :
    Observer<Any?> {
    override fun onChanged(data: Any?) {
        function(data)
    }
}
