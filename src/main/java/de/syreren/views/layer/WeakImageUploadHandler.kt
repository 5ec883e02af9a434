/*
 * Calls the image upload function while it is still reachable; otherwise does nothing.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

class WeakImageUploadHandler(private val weakImageUpload: WeakReference<() -> Unit>) : () -> Unit {
    override fun invoke() {
        weakImageUpload.get()?.invoke()
    }
}
