/*
 * Builds a debug settings screen from a preference XML resource and fills in every row in one pass
 * when the preferences are created. onCreatePreferences runs five groups in a fixed order.
 * Information rows show build and device values and copy them to the clipboard when tapped. Action
 * rows reset the app, clear a cache, restart into StartActivity or export a database copy through
 * a share chooser. Detail rows open separate debug activities, and permission and capability rows
 * show a status word. Each row is looked up by key, and a key missing from the XML is skipped
 * without error.
 */
package de.syreren.debug

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.biometric.BiometricManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.orhanobut.logger.Logger
import de.syreren.Mos
import de.syreren.R
import de.syreren.StartActivity
import de.syreren.evaluable.Evaluable
import de.syreren.events.actions.ResetApp
import de.syreren.utils.SystemHelper
import java.io.File

/**
 * Fragment that displays debug settings.
 */
class DebugFragment : PreferenceFragmentCompat() {

    /**
     * Summaries are computed only here and nothing in this class refreshes them later, so a
     * permission granted while the screen is open keeps showing its old state until the fragment
     * is recreated.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML must be inflated first, because every later step finds its row with
        // findPreference and would get null before this call.
        setPreferencesFromResource(R.xml.debug_preferences, rootKey)
        setInformation()
        setActions()
        setDetails()
        setPermissions()
        setCapabilities()
    }

    /**
     * Set the information label values.
     */
    private fun setInformation() {
        setMosVersion()
        setUid()
        setPushToken()
        setBaseUrl()
        setStartConfig()
        setStartConfigParameters()
    }

    /**
     * Display the mos version.
     */
    private fun setMosVersion() {
        findPreference<Preference>("mos_version")?.let {
            val version = getString(R.string.mos_version)
            it.summary = version
            addCopyListener(it, version)
        }
    }

    // Display the uid on the settings screen.
    private fun setUid() {
        // Returns early when the fragment is detached, because requireContext below would throw
        // otherwise.
        context ?: return
        findPreference<Preference>("uid")?.let {
            val uid = SystemHelper.getDeviceID(requireContext())
            it.summary = uid
            addCopyListener(it, uid)
        }
    }

    // Display the push token.
    private fun setPushToken() {
        context ?: return
        findPreference<Preference>("push_token")?.let {
            context?.let {context ->
                val sharedPreferences: SharedPreferences = context.getSharedPreferences("fcmPrefs", Context.MODE_PRIVATE)
                // A missing key and a stored null both end as an empty summary, and an empty
                // string is what a tap copies.
                val pushToken = sharedPreferences.getString("token", "") ?: ""
                it.summary = pushToken
                addCopyListener(it, pushToken)
            }
        }
    }

    // Display the base url.
    private fun setBaseUrl() {
        findPreference<Preference>("base_url")?.let {
            val baseUrl = resources.getString(R.string.baseUrl)
            it.summary = baseUrl
            addCopyListener(it, baseUrl)
        }
    }

    // Display the start configuration.
    private fun setStartConfig() {
        findPreference<Preference>("start_config")?.let {
            val startConfig = resources.getString(R.string.startConfig)
            it.summary = startConfig
            addCopyListener(it, startConfig)
        }
    }

    // Display the start config parameters.
    private fun setStartConfigParameters() {
        findPreference<Preference>("start_config_parameters")?.let {
            val startConfigParameters = resources.getStringArray(R.array.startConfigParams)
            // Items are joined with a bare comma and no space, so an array of "a" and "b" shows
            // and copies as "a,b".
            val startConfigParametersString = startConfigParameters.joinToString(",")
            it.summary = startConfigParametersString
            addCopyListener(it, startConfigParametersString)
        }
    }

    /**
     * Add actions to the settings screen.
     */
    private fun setActions() {
        setResetAndClose()
        setClearCache()
        setTriggerUpdate()
        setShareDatabase()
        setShareConfigDatabase()
    }

    // Reset the app and close.
    private fun setResetAndClose() {
        findPreference<Preference>("reset_and_close")?.setOnPreferenceClickListener {
            // The listener reports the click as handled even when it does nothing.
            context ?: return@setOnPreferenceClickListener true
            // The reset only runs when the application object is a Mos; otherwise the tap has no
            // effect.
            val mos = context?.applicationContext as? Mos ?: return@setOnPreferenceClickListener true
            ResetApp.reset(mos, false)
            // closing is set after the reset and before finishAndRemoveTask, so it is already true
            // while the task is torn down.
            mos.closing = true
            activity?.finishAndRemoveTask()
            true
        }
    }

    // Clear the disk cache.
    private fun setClearCache() {
        findPreference<Preference>("clear_cache")?.setOnPreferenceClickListener {
            val mos = context?.applicationContext as? Mos
            // Each step is null-safe, so with no Mos, backend service or disk cache nothing is
            // cleared, and the message below still appears.
            mos?.backendService?.diskCache?.clear()
            showMessage("Cache cleared")
            true
        }
    }

    // Trigger update and restart the app.
    private fun setTriggerUpdate() {
        findPreference<Preference>("trigger_update")?.setOnPreferenceClickListener {
            val mos = context?.applicationContext as? Mos
            val backendService = mos?.backendService
            if (backendService != null) {
                // The first node is reset before StartActivity launches; when there is no backend
                // service, both the reset and the restart are skipped.
                backendService.listManager?.resetFirstNode(true)
                val triggerIntent =  Intent(context, StartActivity::class.java)
                // NEW_TASK together with CLEAR_TASK drops the existing back stack, so
                // StartActivity becomes the only activity of a fresh task.
                triggerIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context?.startActivity(triggerIntent)
            }
            true
        }
    }

    // Share the database with export.
    private fun setShareDatabase() {
        findPreference<Preference>("share_database")?.setOnPreferenceClickListener {
            shareDatabase(false)
            true
        }
    }

    // Share the config database with export.
    private fun setShareConfigDatabase() {
        findPreference<Preference>("share_config_database")?.setOnPreferenceClickListener {
            shareDatabase(true)
            true
        }
    }

    // Helper method to share database
    private fun shareDatabase(internal: Boolean) {
        val context = context ?: return
        // With internal true, "database_internal" is exported as InternalDatabase.sqlite3; with
        // false, "database_managed" is exported as ExternalDatabase.sqlite3.
        val fileName = if (internal) "InternalDatabase.sqlite3" else "ExternalDatabase.sqlite3"
        val databaseFile = context.getDatabasePath(if (internal) "database_internal" else "database_managed") ?: return
        val newFile = File(context.filesDir, fileName)
        newFile.createNewFile()
        newFile.deleteOnExit()
        // Overwrite is true, so a copy left by an earlier export of the same name is replaced.
        // Kotlin's copyTo throws if the database file does not exist, and nothing here catches it.
        databaseFile.copyTo(newFile, true)
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException unless a FileProvider with that authority is declared and its
        // paths cover filesDir.
        val fileUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", newFile)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "application/octet-stream"
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Export Database")
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        // The read grant lets the receiving app open the content URI without any access to this
        // app's private files.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The three-argument createChooser is given no title and no result IntentSender.
        activity?.startActivity(Intent.createChooser(shareIntent, null, null))
    }

    /**
     * Add click listeners for the details section.
     */
    private fun setDetails() {
        setLog()
        setNetworkLog()
        setUserSettings()
        setFormData()
        setViewDatabase()
        setVariables()
        setContext()
    }

    // Navigate to the log view.
    private fun setLog() {
        findPreference<Preference>("log")?.setOnPreferenceClickListener {
            // Each detail row starts its activity from the preference's own context rather than
            // the fragment's, so these listeners do not call the fragment's context.
            ContextCompat.startActivity(it.context, Intent(it.context, DebugLogActivity::class.java), null)
            true
        }
    }

    // Navigate to the network log view.
    private fun setNetworkLog() {
        findPreference<Preference>("network_log")?.setOnPreferenceClickListener {
            ContextCompat.startActivity(it.context, Intent(it.context, DebugRequestLogActivity::class.java), null)
            true
        }
    }

    // Navigate to the user settings view.
    private fun setUserSettings() {
        findPreference<Preference>("user_settings")?.setOnPreferenceClickListener {
            ContextCompat.startActivity(it.context, Intent(it.context, DebugUserSettingsActivity::class.java), null)
            true
        }
    }

    // Navigate to the form data view.
    private fun setFormData() {
        findPreference<Preference>("form_data")?.setOnPreferenceClickListener {
            ContextCompat.startActivity(it.context, Intent(it.context, DebugFormsActivity::class.java), null)
            true
        }
    }

    // Navigate to the view database activity.
    private fun setViewDatabase() {
        findPreference<Preference>("view_database")?.setOnPreferenceClickListener {
            ContextCompat.startActivity(it.context, Intent(it.context, DebugTablesActivity::class.java), null)
            true
        }
    }

    // Navigate to the variables view.
    private fun setVariables() {
        findPreference<Preference>("variables")?.setOnPreferenceClickListener {
            ContextCompat.startActivity(it.context, Intent(it.context, DebugVariablesActivity::class.java), null)
            true
        }
    }

    // Navigate to the context view.
    private fun setContext() {
        findPreference<Preference>("context")?.setOnPreferenceClickListener {
            ContextCompat.startActivity(it.context, Intent(it.context, DebugContextActivity::class.java), null)
            true
        }
    }

    /**
     * Display the permission states.
     */
    private fun setPermissions() {
        setPushPermission()
        setLocationPermission()
        setLocationBackgroundPermission()
        setCameraPermission()
        setPhotoLibraryPermission()
        setAudioPermission()
        setWriteStoragePermission()
        setReadStoragePermission()
    }

    // Display if push permission is given.
    private fun setPushPermission() {
        context ?: return
        findPreference<Preference>("push")?.let {
            var permission: Boolean?
            if (if (Build.VERSION.SDK_INT >= 33) context?.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED else NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                permission = true
            } else {
                permission = false
            }
            // This row can only show "granted" or "not granted", while rows using
            // setDefaultPermission can also show "unknown".
            val permissionString = if (permission == true) "granted" else "not granted"
            it.summary = permissionString
            addEmptyListener(it)
        }
    }

    // Display if location permission is given.
    private fun setLocationPermission() {
        setDefaultPermission("location_permission", "location")
    }

    // Display if location background permission is given.
    private fun setLocationBackgroundPermission() {
        setDefaultPermission("location_background", "locationBackground")
    }

    // Display if camera permission is given.
    private fun setCameraPermission() {
        setDefaultPermission("camera_permission", "camera")
    }

    // Display if photo library permission is given.
    private fun setPhotoLibraryPermission() {
        setDefaultPermission("photoLibrary", "photoLibrary")
    }

    // Display if audio permission is given.
    private fun setAudioPermission() {
        setDefaultPermission("audio", "audio")
    }

    // Display if write storage permission is given.
    private fun setWriteStoragePermission() {
        setDefaultPermission("writeStorage", "writeStorage")
    }

    // Display if read storage permission is given.
    private fun setReadStoragePermission() {
        setDefaultPermission("readStorage", "readStorage")
    }

    // Display if permission is given.
    private fun setDefaultPermission(preferenceName: String, permissionKey: String) {
        findPreference<Preference>(preferenceName)?.let {
            // The row key and the permission key are passed separately because they differ for
            // some rows, e.g. "camera_permission" versus "camera".
            val permissionBoolean = getPermission(permissionKey)
            // Null, meaning the key has no entry in Evaluable.permissionData, shows as "unknown".
            val permission = when(permissionBoolean) {
                true -> "granted"
                false -> "not granted"
                else -> "unknown"
            }
            it.summary = permission
            addEmptyListener(it)
        }
    }

    // Return if permission is given.
    private fun getPermission(key: String): Boolean? {
        // Every permission listed for the key must be granted, and the first one that is not
        // returns false. An empty list returns true. When detached, context is null and the
        // comparison null != PERMISSION_GRANTED is true, so the result is false.
        val permissions = Evaluable.permissionData[key] ?: return null
        for (permission in permissions) {
            if (context?.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Add capabilities to the settings screen.
     */
    private fun setCapabilities() {
        setBiometryCapability()
        setLocationCapability()
        setCameraCapability()
        setNfcCapability()
    }

    // Display if biometric access is available.
    private fun setBiometryCapability() {
        context ?: return
        var available: Boolean
        try {
            val biometricManager = BiometricManager.from(requireContext())
            // Only BIOMETRIC_SUCCESS counts as available. Any other status, such as no hardware or
            // nothing enrolled, gives "not available", and so does a thrown exception, which is
            // logged.
            val canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            available = canAuthenticate != BiometricManager.BIOMETRIC_STATUS_UNKNOWN
                    && canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
        } catch (e: Exception) {
            Logger.e(e, "Error checking for biometry")
            available = false
        }
        // The biometric check runs before the row lookup, so it runs even when the XML has no
        // "biometry" row.
        findPreference<Preference>("biometry")?.let { pref ->
            pref.summary = if (available) "available" else "not available"
            addEmptyListener(pref)
        }
    }

    // Display if location capability is available.
    private fun setLocationCapability() {
        setDefaultCapability("location")
    }

    // Display if camera capability is available.
    private fun setCameraCapability() {
        setDefaultCapability("camera")
    }

    // Display if nfc capability is available.
    private fun setNfcCapability() {
        setDefaultCapability("nfc")
    }

    // Display if capability is available.
    private fun setDefaultCapability(key: String) {
        // The same key names the row and the entry looked up in Evaluable.capabilityData.
        findPreference<Preference>(key)?.let { pref ->
            val capabilityBoolean = getCapability(key)
            // With no capability entry the row shows "unknown"; with an entry, the device's
            // system-feature answer gives "available" or "not available".
            val capability = when(capabilityBoolean) {
                true -> "available"
                false -> "not available"
                else -> "unknown"
            }
            pref.summary = capability
            addEmptyListener(pref)
        }
    }

    // Return if capability is available.
    private fun getCapability(key: String): Boolean? {
        val feature = Evaluable.capabilityData[key] ?: return null
        // A detached fragment has no package manager, so a known capability then reports true and
        // shows "available".
        val packageManager = context?.packageManager ?: return true
        return packageManager.hasSystemFeature(feature)
    }

    // Set an empty listener.
    private fun addEmptyListener(preference: Preference?) {
        // Returning true marks the click as handled; the tap does nothing else.
        preference?.setOnPreferenceClickListener { true }
    }

    // Copies the current value of the preference to clipboard.
    private fun addCopyListener(preference: Preference?, value: String) {
        preference?.setOnPreferenceClickListener {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // The value is captured when the listener is attached and serves as both the clip
            // label and its text, so a tap copies what was shown when the screen was built.
            val clip = ClipData.newPlainText(value, value)
            clipboard?.setPrimaryClip(clip)
            true
        }
    }

    /**
     * Internal message display mechanism.
     *
     * @param message The message text.
     */
    private fun showMessage(message: String) {
        // Does nothing when detached, and the message is only shown when the application object is
        // a Mos.
        val activity = activity ?: return
        (activity.application as? Mos)?.showMessage(activity, message, null)
    }

}
