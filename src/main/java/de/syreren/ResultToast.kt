/*
 * Shows the styled text as a long toast anchored to the screen's top.
 */
package de.syreren

import android.text.SpannableString
import android.view.Gravity
import android.widget.Toast

fun showResultToast(activity: NodeActivity, resulting: SpannableString) {

    val toast = Toast.makeText(activity.applicationContext, resulting, Toast.LENGTH_LONG)
    toast.setGravity(Gravity.TOP, 0, 0)
    toast.show()
}
