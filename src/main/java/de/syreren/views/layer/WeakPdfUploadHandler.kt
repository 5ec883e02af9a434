/*
 * Calls the pdf upload function while it is still reachable; otherwise does nothing.
 */
package de.syreren.views.layer

import java.lang.ref.WeakReference

class WeakPdfUploadHandler(private val weakPdfUpload: WeakReference<() -> Unit>) : () -> Unit {
    override fun invoke() {
        weakPdfUpload.get()?.invoke()
    }
}
