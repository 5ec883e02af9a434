/*
 * Lists every entry of the app's shared preferences file (named by R.string.pref_name) and lets
 * the user edit, delete or add entries, or share them all as a JSON file. Each edit, delete or add
 * writes through SharedPreferences and then calls updateSettings, which rebuilds the list adapter
 * from the stored map. onResume also calls it, so the list matches the store whenever the screen
 * comes back. The share launcher is registered in onCreate and removes the temporary JSON file
 * once the chooser returns.
 */
package de.syreren.debug

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import de.syreren.R
import de.syreren.custom.TWProofEditText
import de.syreren.utils.SystemHelper
import java.io.File
import java.io.FileWriter
import java.io.IOException
import org.json.JSONObject

class DebugUserSettingsActivity : AppCompatActivity() {
    private var listView: ListView? = null
    /**
     * Temporary export file in filesDir, written by shareUserSettings and deleted by the share
     * launcher's callback.
     */
    private val userSettingFileName = "usersettings.json"
    /**
     * Assigned in onCreate because registerForActivityResult must run before the activity is
     * started; it cannot be created at share time.
     */
    private lateinit var shareFileLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.debug_user_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "User Settings"
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        listView = findViewById<View>(R.id.list_view) as ListView
        // The tap reads key and value back from the row's TextViews, not from the adapter, so the
        // edit dialog starts with the displayed value, which may be the SystemHelper-deserialized
        // form rather than the raw stored string.
        listView?.onItemClickListener = OnItemClickListener { adapterView: AdapterView<*>?, view: View, i: Int, l: Long ->
            val title = view.findViewById<TextView>(R.id.title)?.text.toString()
            val count = view.findViewById<TextView>(R.id.count)?.text.toString()
            AlertDialog.Builder(this).let {
                // The index in which follows the array order: 0 is Edit and 1 is Delete; the title
                // text serves as the preference key.
                it.setItems(arrayOf("Edit", "Delete")) { dialog, which ->
                    when(which){
                        0 -> editSetting(title, count)
                        1 -> deleteSetting(title)
                    }
                }
                it.create().show()
            }
        }
        listView?.setBackgroundColor(getColor(R.color.background))
        findViewById<View>(R.id.add_setting)?.setOnClickListener {
            addSetting()
        }
        findViewById<View>(R.id.share_setting)?.setOnClickListener {
            shareUserSettings()
        }
        // The result code is ignored; the callback only removes the exported file, whether the
        // user shared it or cancelled.
        shareFileLauncher = registerForActivityResult(ActivityResultContracts
                .StartActivityForResult()) { result ->
            // Check if we can delete the file when we are back in the app.
            val saveFile = File(filesDir, userSettingFileName)
            if (saveFile.exists()) saveFile.delete()
        }
    }

    private fun shareUserSettings() {
        val preferences = getSharedPreferences(resources.getString(R.string.pref_name), MODE_PRIVATE)
        val values = preferences.all
        // With no stored entries nothing is written and no chooser opens.
        if (values.isNotEmpty()) {
            // JSONObject wraps the whole map and keeps non-string types, e.g. {token=abc,
            // dark=true} becomes {"token":"abc","dark":true}.
            val jsonString = JSONObject(values).toString()
            try {
                val saveFile = File(filesDir, userSettingFileName)
                val fileWriter = FileWriter(saveFile)
                fileWriter.write(jsonString)
                fileWriter.close()
                // The authority must match a FileProvider declared for this package, otherwise
                // getUriForFile throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(this, applicationContext.packageName + ".fileprovider", saveFile)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "application/json"
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareFileLauncher.launch(Intent.createChooser(shareIntent, "Share User settings"))
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun deleteSetting(key: String) {
        AlertDialog.Builder(this).let {
            it.setMessage("Are you sure?")
            // Removal happens only after confirmation; apply updates the in-memory preferences at
            // once, so updateSettings already sees the key gone.
            it.setPositiveButton("Delete") { dialog, which ->
                val preferences = getSharedPreferences(resources.getString(R.string.pref_name), MODE_PRIVATE)
                with(preferences.edit()) {
                    this.remove(key)
                    this.apply()
                }
                updateSettings()
            }
            it.setNegativeButton("No", null)
            it.create().show()
        }
    }

    private fun editSetting(title: String, count: String) {
        val editText = EditText(this).also {
            it.setText(count)
        }
        AlertDialog.Builder(this, R.style.mosAlertDialog).let {
            it.setMessage(title)
            it.setView(editText)
            // changeSetting stores the text with putString, so editing a non-string entry such as
            // a Boolean turns it into a String.
            it.setPositiveButton("Edit") { dialog, which ->
                changeSetting(title, editText.text.toString())
            }
            it.setNegativeButton("Cancel", null)
            it.create().show()
        }
    }

    private fun addSetting() {
        val inflater = this.layoutInflater
        val root = listView?.parent as ViewGroup
        val view = inflater.inflate(R.layout.debug_create_setting, root, false)
        val keyEditText = view.findViewById<TWProofEditText>(R.id.editKeyText)
        keyEditText.hint = "Key"
        val valueEditText = view.findViewById<TWProofEditText>(R.id.editValueText)
        valueEditText.hint = "Value"
        AlertDialog.Builder(this).let {
            it.setView(view)
            it.setPositiveButton("Create") { dialog, which ->
                changeSetting(keyEditText?.text.toString(), valueEditText?.text.toString())
            }
            it.setNegativeButton("Cancel", null)
            it.create().show()
        }
    }

    private fun changeSetting(key: String, value: String) {
        // A blank key or value is ignored silently, so this path never stores an empty string; a
        // repeated key overwrites the existing entry.
        if (key.isEmpty() || value.isEmpty()) return
        val preferences = getSharedPreferences(resources.getString(R.string.pref_name), MODE_PRIVATE)
        with(preferences.edit()) {
            this.putString(key, value)
            this.apply()
        }
        updateSettings()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so changes made elsewhere in the app show up when the user
        // returns here.
        updateSettings()
    }

    private fun updateSettings() {
        val preferences = getSharedPreferences(resources.getString(R.string.pref_name), MODE_PRIVATE)
        val values = preferences.all
        // Rows follow the iteration order of getAll; null values are shown as the literal <empty>.
        val userSettingList = ArrayList<UserSetting>(values.size)
        values.forEach {
            userSettingList.add(UserSetting(it.key, it.value?.toString() ?: "<empty>"))
        }
        // A new adapter is built on each refresh instead of updating the old adapter's data.
        val adapter: ArrayAdapter<UserSetting> = object : ArrayAdapter<UserSetting>(this@DebugUserSettingsActivity, R.layout.list_layout, userSettingList) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var newConvertView = convertView
                if (newConvertView == null) {
                    // If no inflater is available, a blank View is returned for this row.
                    val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as? LayoutInflater
                            ?: return View(this@DebugUserSettingsActivity)
                    newConvertView = inflater.inflate(R.layout.list_layout, parent, false)
                }
                val currentItem = getItem(position)
                if (currentItem != null) {
                    newConvertView.findViewById<TextView>(R.id.title)?.let {
                        it.text = currentItem.name
                    }
                    newConvertView.findViewById<TextView>(R.id.count)?.let {
                        // The shown value is SystemHelper's deserialized form when that call
                        // returns non-null, otherwise the raw stored string.
                        val deserialized = SystemHelper.deserializeFromString(currentItem.value) ?: currentItem.value
                        it.text = deserialized.toString()
                    }
                }
                return newConvertView
            }
        }
        // runOnUiThread runs at once when already on the UI thread, otherwise it posts the adapter
        // swap to that thread.
        runOnUiThread {
            listView?.adapter = adapter
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }
}
