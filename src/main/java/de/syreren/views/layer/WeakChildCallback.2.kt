package de.syreren.views.layer

import java.lang.ref.WeakReference

@Suppress("UNUSED")
fun weakChildCallback(weakChild: WeakReference<()->Unit>): ()->Unit {
    return {
        weakChild.get()?.let { it() }
    }
}
