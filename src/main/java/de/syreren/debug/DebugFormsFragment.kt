/*
 * Builds a debug settings screen that lists the form names supplied by the application object, and
 * turns into a detail screen for a form when one is tapped. The list is built directly in
 * onCreatePreferences. Tapping a name launches a coroutine on the app's eventsScope that loads the
 * form's fields and uploads, then switches to Main to build the detail screen. A "To overview"
 * entry rebuilds the list. Each view replaces preferenceScreen as a whole instead of changing it
 * in place.
 */
package de.syreren.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import de.syreren.Mos
import de.syreren.net.FileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugFormsFragment: PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setFormOverview()
    }

    private fun setFormOverview() {
        (activity as? AppCompatActivity)?.supportActionBar?.title = "Form Data"
        // If the application is not a Mos or it returns no forms, only the title is set and the
        // current screen stays as it is.
        val forms = (context?.applicationContext as? Mos)?.getForms() ?: return
        val context = context ?: return
        val prefScreen = preferenceManager.createPreferenceScreen(context)
        for (form in forms) {
            val formPref = Preference(prefScreen.context)
            formPref.title = form
            // The click is reported as handled even when the coroutine cannot be launched because
            // the application is not a Mos.
            formPref.setOnPreferenceClickListener {
                (context.applicationContext as? Mos)?.eventsScope?.launch { setForm(form) }
                true
            }
            prefScreen.addPreference(formPref)
        }
        preferenceScreen = prefScreen
    }

    private suspend fun setForm(formName: String) {
        withContext(Dispatchers.Main) {
            (activity as? AppCompatActivity)?.supportActionBar?.title = formName
        }
        // Form data and files are loaded on the caller's dispatcher; only UI work runs on Main
        val form = (context?.applicationContext as? Mos)?.getForm(formName) ?: return
        val formFiles: Map<String, List<Pair<String, FileWrapper?>>>? =
            (context?.applicationContext as? Mos)?.getFormFiles(formName)
        // context is read again after loading, so the method returns before any UI work if the
        // fragment has been detached in the meantime.
        val context = context ?: return
        withContext(Dispatchers.Main) {
            val prefScreen = preferenceManager.createPreferenceScreen(context)
            val back = Preference(prefScreen.context)
            back.title = "To overview"
            back.summary = "<--"
            back.setOnPreferenceClickListener {
                setFormOverview()
                true
            }
            prefScreen.addPreference(back)
            for (key in form.keys()) {
                val data = Preference(prefScreen.context)
                data.title = key
                val value = form.getString(key)
                data.summary = value
                data.setOnPreferenceClickListener {
                    // Tapping a field copies its value to the clipboard, using the value as both
                    // the clip label and the text.
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    if (clipboard != null) {
                        val clip = ClipData.newPlainText(value, value)
                        clipboard.setPrimaryClip(clip)
                    }
                    true
                }
                prefScreen.addPreference(data)
            }
            if (formFiles != null) {
                for (file in formFiles.keys) {
                    // For upload key "photo" and upload name "a.jpg", the title is "File: photo -
                    // a.jpg". The summary is the wrapped file's name, or empty when it is null.
                    val fileList = formFiles[file] ?: continue
                    for (upload in fileList) {
                        val fileName = "File: $file - ${upload.first}"
                        val fileDetails = upload.second?.file?.name
                        val uploadPref = Preference(prefScreen.context)
                        uploadPref.title = fileName
                        uploadPref.summary = fileDetails
                        prefScreen.addPreference(uploadPref)
                    }
                }
            }
            preferenceScreen = prefScreen
        }
    }
}
