/*
 * Keeps at most one of these popups open at a time through the shared popUpObject. Creating a new
 * one first closes the previous one, then registers itself. A non-cancelable popup ignores plain
 * dismiss calls unless close() has set shouldDismiss, and it consumes touches outside its bounds.
 */
package de.syreren.custom

import android.widget.PopupWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ExtendedPopUpWindow(width: Int, height: Int, private val isCancelable: Boolean) :
    PopupWindow(width, height) {
    companion object {
        var popUpObject: ExtendedPopUpWindow? = null
        suspend fun close() {
            // Dismissal is forced onto the main thread.
            withContext(Dispatchers.Main.immediate) {
                popUpObject?.shouldDismiss = true
                popUpObject?.dismiss()
            }
        }
    }

    var shouldDismiss = false

    init {
        // Blocks until close() finishes, so the old popup is gone before this one takes its place.
        runBlocking {
            close()
            popUpObject = this@ExtendedPopUpWindow
            popUpObject?.setOnDismissListener {
                // After a dismiss, close() finds no popup and does nothing.
                popUpObject = null
            }
            popUpObject?.isFocusable = true
            if (isCancelable == false) {
                // Coordinates are relative to the popup. With width 300, x = -5 or x = 310 returns
                // true and the touch is consumed.
                popUpObject?.setTouchInterceptor { v, event ->
                    if (event.x < 0 || event.x > (popUpObject?.width ?: 0) || event.y < 0 || event.y > (popUpObject?.height ?: 0)) {
                        true
                    } else {
                        false
                    }
                }
            }
        }
    }

    override fun dismiss() {
        // A cancelable popup always closes. A non-cancelable one closes only when shouldDismiss is
        // true.
        if (isCancelable || shouldDismiss) {
            super.dismiss()
        }
    }
}
