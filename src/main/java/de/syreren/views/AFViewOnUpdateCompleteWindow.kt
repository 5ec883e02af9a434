/*
 * Adds the keep-screen-on flag to the view activity's window.
 */
package de.syreren.views

import android.view.WindowManager

fun AFView.keepScreenOn() {
    mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
