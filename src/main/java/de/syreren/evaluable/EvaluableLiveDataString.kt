/*
 * Holds the string produced by evaluating an Evaluable against its layer's evaluate context and
 * posts it as LiveData, optionally translated through the app's translation store. Callers take
 * listener, which runs update(false). reset deactivates that listener, so copies already handed
 * out stop updating and return false.
 */
package de.syreren.evaluable

import androidx.lifecycle.MutableLiveData
import de.syreren.Mos
import de.syreren.utils.SystemHelper
import de.syreren.views.layer.LayerView
import java.lang.ref.WeakReference

/**
 * translate has effect only when evaluation yields a non-null string.
 */
class EvaluableLiveDataString(private val translate: Boolean = false) : MutableLiveData<String>() {
    var layer: WeakReference<LayerView>? = null
    var evaluable: Evaluable? = null

    /**
     * Wraps a suspend callback: the wrapper runs it and returns true only while active is true,
     * otherwise it returns false without calling it.
     */
    class CancelableListener(listener: suspend () -> Unit) {
        var active = true
        val listener: suspend () -> Boolean = {
            if (active) {
                listener()
                true
            } else false
        }
    }

    private var cancelableListener = CancelableListener {
        update(false)
    }
    private var lastValue: String? = null

    /**
     * Reads the current wrapper on each access, so a lambda fetched before reset stays the
     * deactivated one.
     */
    val listener: suspend () -> Boolean
        get() = cancelableListener.listener

    fun reset() {
        cancelableListener.active = false
        cancelableListener = CancelableListener {
            update(false)
        }
    }

    /**
     * Posts only when the value differs from lastValue, so the same string posted twice in a row
     * is delivered once.
     */
    override fun postValue(value: String?) {
        if (value != lastValue) {
            lastValue = value
            super.postValue(value)
        }
    }

    /**
     * Returns without posting when the layer is gone or has no evaluate context. With force, a
     * null result becomes an empty string before the marker is appended.
     */
    suspend fun update(force: Boolean = false) {
        val layer = layer?.get() ?: return
        val evaluateContext = layer.getEvaluateContext() ?: return
        var newString = if (!force) {
            evaluable?.evaluate(evaluateContext)
        } else {
            // The trailing control character keeps a forced value apart from the last posted one
            (evaluable?.evaluate(evaluateContext) ?: "") + '\u0011'
        }
        if (!translate || newString == null) {
            postValue(newString)
            return
        }
        val backendService = (evaluateContext.context.applicationContext as? Mos)?.backendService
        val translationStore = backendService?.translationStore
        // Without a translation store, the untranslated string is posted.
        if (translationStore == null) {
            postValue(newString)
            return
        }
        val language = SystemHelper.getLanguage(evaluateContext.context)
        // Keeps the untranslated string when replaceInString returns null.
        newString = translationStore.replaceInString(newString, language) ?: newString
        postValue(newString)
    }
}
