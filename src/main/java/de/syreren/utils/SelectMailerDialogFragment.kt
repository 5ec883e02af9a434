/*
 * Lets the user choose an email app to handle an intent passed in the arguments under "intent".
 * onCreateDialog asks the package manager which apps accept a mailto SENDTO. It shows a message if
 * there are none, launches at once if there is exactly one, or else lists their labels so that a
 * tap calls launch with that position. launch ties the stored intent to the chosen app's package
 * and starts it, showing a toast if no activity takes it. Arguments must be set before the dialog
 * is created, because mIntent is read only in setArguments.
 */
package de.syreren.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast

import androidx.fragment.app.DialogFragment

class SelectMailerDialogFragment : DialogFragment() {
    private var mIntent: Intent? = null
    private var activityList: List<ResolveInfo> = listOf()

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // The intent is captured when the arguments are set, so the bundle must already hold it
        // under the "intent" key.
        this.mIntent = args?.getParcelable("intent")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context == null || mIntent == null) {
            // With no context or intent, an empty dialog is still returned, because this method
            // must yield a Dialog.
            return AlertDialog.Builder(activity!!).create()
        }

        //Get clients
        val uriMailTo = Uri.fromParts("mailto", "no-reply@mailer.example", null)
        // This intent is used only to query for mail apps and is never started; launch starts
        // mIntent instead.
        val intent = Intent(Intent.ACTION_SENDTO, uriMailTo)
        // The list is kept in a field because launch indexes into it with the position chosen in
        // the dialog.
        this.activityList = context!!.packageManager.queryIntentActivities(intent, 0)
        val builder = AlertDialog.Builder(activity!!)
        if (this.activityList.isEmpty()) {
            builder.setMessage(R.string.no_mail_client_found)
            builder.setPositiveButton(android.R.string.ok) { _, _ -> }
        } else if (this.activityList.size == 1) {
            this.launch(0)
        } else {
            // Labels keep the order of activityList, so the item position given to the click
            // listener maps back to the same ResolveInfo.
            val appNames = this.activityList.mapIndexed { index, it ->
                it.loadLabel(context!!.packageManager)
            }.toTypedArray()
            builder.setTitle(R.string.send_via)
            builder.setItems(appNames) { _, which ->
                this.launch(which)
            }
            builder.setNegativeButton(android.R.string.cancel) { _, _ -> }
        }
        return builder.create()
    }

    private fun launch(id: Int) {
        if (context == null || mIntent == null)
            return

        // An index out of range leaves the intent's package unchanged, so the system resolves the
        // handler.
        if (id >= 0 && id < this.activityList.size) {
            val packageName = this.activityList[id].activityInfo.packageName
            mIntent!!.setPackage(packageName)
        }
        try {
            context!!.startActivity(mIntent)
        } catch (e: ActivityNotFoundException) {
            // A finishing activity gets no toast.
            if (context is Activity && (context as Activity).isFinishing)
                return

            val toast = Toast.makeText(context, context!!.getString(R.string.no_mail_client_found), Toast.LENGTH_LONG)
            toast.setGravity(Gravity.TOP or Gravity.END, 0, 0)
            toast.show()
        }
    }
}
