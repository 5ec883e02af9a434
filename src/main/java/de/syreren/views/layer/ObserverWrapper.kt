/*
 * Adapts a plain function to a LiveData Observer, forwarding each emitted list.
 */
package de.syreren.views.layer

import androidx.lifecycle.Observer

import de.syreren.JSON

class ObserverWrapper(private val function: (List<JSON>?) -> Unit) : Observer<List<JSON>> {
    override fun onChanged(data: List<JSON>?) {
        function(data)
    }
}
