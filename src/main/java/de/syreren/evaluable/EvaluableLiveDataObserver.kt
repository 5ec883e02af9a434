/*
 * Observes a LiveData list of JSON and runs a suspend listener on each later change, launched in
 * the activity's coroutine scope. By default it detaches after its first real change, so it fires
 * once. Both the activity and the listener are held weakly, so if either has been collected the
 * change does nothing.
 */
package de.syreren.evaluable

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import de.syreren.BaseActivity
import de.syreren.JSON
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class EvaluableLiveDataObserver(private val activity: WeakReference<BaseActivity>,
                                private val liveData: LiveData<List<JSON>>,
                                private val listener: WeakReference<suspend () -> Boolean>,
                                private val preserveObserver: Boolean = false) : Observer<List<JSON>> {
    /**
     * This is per instance, so only the first emission this observer gets is skipped. A reused
     * instance registered again will not skip again.
     */
    private var firstCall = true
    override fun onChanged(t: List<JSON>?) {
        // the first emission arrives on registration and is skipped
        if (firstCall) {
            firstCall = false
            return
        }
        if (!preserveObserver) {
            // The observer is removed before the listener check, so it detaches even when the
            // listener or activity is gone.
            liveData.removeObserver(this)
        }
        listener.get()?.let { func ->
            activity.get()?.coroutineScope?.launch {
                // The listener's Boolean result is ignored.
                func.invoke()
            }
        }
    }
}
