package de.syreren.views.layer

import java.lang.ref.WeakReference

/**
 * Small wrapper classes that only hold weak references to the wrapped functions
 */
class WeakSendHandler(private val weakSend: WeakReference<(String, Boolean) -> Unit>) : (String, Boolean) -> Unit {
    override fun invoke(message: String, renewImages: Boolean) {
        // Once the wrapped function has been collected, the call is dropped silently and nothing
        // is sent.
        weakSend.get()?.invoke(message, renewImages)
    }
}
