/*
 * Builds a dialog, registers it with the activity, then shows it.
 */
package de.syreren

import androidx.appcompat.app.AlertDialog

fun showRootDialog(
    builder: AlertDialog.Builder,
    activity: MosActivity
) {
    val dialog = builder.create()
    activity.registerDialog(dialog)
    dialog.show()
}
