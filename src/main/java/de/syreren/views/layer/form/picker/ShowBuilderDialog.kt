package de.syreren.views.layer.form.picker

import android.app.AlertDialog

/** Creates the dialog configured by [builder] and shows it. */
fun showBuilderDialog(builder: AlertDialog.Builder) = builder.create().show()
