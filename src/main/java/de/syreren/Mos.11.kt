package de.syreren

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.multidex.MultiDexApplication
import de.syreren.enums.UpdateBehavior
import de.syreren.utils.LocationActionManager
import de.syreren.utils.SystemHelper
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Mos : MultiDexApplication(), LocationActionManager, LowMemoryApplication {

    private var updateBehavior : UpdateBehavior? = null
    internal var updatePopUpLaterButtonDelay :Int = 0
    private var updatePopUpLaterButtonEnabled :Boolean= false
    private var updatePopUpLaterButtonMax : Int = 0
    private var updatePopUpLaterButtonCurrent :Int= 0
    private lateinit var updatePopUpLaterButtonText : String
    private lateinit var updatePopUpUpdateButtonText : String
    private var updatePopUpUpdateInBackground :Boolean= false
    private var updatePopUpUpdateInBackgroundDelay :Int =0
    private lateinit var updatePopUpText : String
    private lateinit var internalEventsScope: CoroutineScope
    private lateinit var eventsScope: CoroutineScope

    private var updatePopUpBackgroundLastBackground : Long = 0

    fun appInBackground()
    {
        updatePopUpBackgroundLastBackground = System.currentTimeMillis()
    }

    fun appInForeground()
    {
        // Relaunches the start screen when the app returns after staying in the background longer
        // than updatePopUpUpdateInBackgroundDelay seconds. For example, a delay of 30 needs at
        // least 30,000 ms between the background and foreground events. The value 0 means no
        // background time has been recorded yet.
        if (updatePopUpUpdateInBackground && updateAvailable && updateBehavior == UpdateBehavior.popUp && updatePopUpBackgroundLastBackground > 0
            && (updatePopUpBackgroundLastBackground+(updatePopUpUpdateInBackgroundDelay*1000L))<System.currentTimeMillis()) {
            startFromPopUp()
            return
        }
        // A negative later-button delay means the pop-up is shown again on every return to the
        // foreground.
        if (updateAvailable && updateBehavior == UpdateBehavior.popUp && updatePopUpLaterButtonDelay < 0)
        {
            internalEventsScope.launch {
                createUpdatePopUp()
            }

        }

    }


    internal suspend fun createUpdatePopUp() {
        val translationStore = backendService.getTranslationStore()
        // If no activity is current, the builder is null and no dialog is shown.
        val builder = getCurrentActivity()?.let { AlertDialog.Builder(it, R.style.mosAlertDialog) }
        builder?.apply {

            setCancelable(false)
            setMessage(translationStore?.replaceInString(updatePopUpText, SystemHelper.getLanguage(this@Mos)))
            setPositiveButton(translationStore?.replaceInString(updatePopUpUpdateButtonText, SystemHelper.getLanguage(this@Mos))) { _, _ ->
                startFromPopUp()
            }
            // A max of 0 allows unlimited "later" presses. A positive max hides the button once
            // the counter reaches it.
            if (updatePopUpLaterButtonEnabled && (updatePopUpLaterButtonMax == 0 || updatePopUpLaterButtonMax > 0 && updatePopUpLaterButtonCurrent < updatePopUpLaterButtonMax)) {
                setNegativeButton(translationStore?.replaceInString(updatePopUpLaterButtonText, SystemHelper.getLanguage(this@Mos))) { _, _ ->
                    updatePopUpLaterButtonCurrent += 1
                    if (updatePopUpLaterButtonDelay > 0) {
                        eventsScope.launch {
                            updatePopUpLaterDelay(this@Mos)
                        }
                    }
                }

            }

        }
        // The dialog has to be created on the main thread, while the builder setup above may run
        // on any dispatcher.
        withContext(Dispatchers.Main) {//update needs to be on ui thread
            builder?.let { createUpdatePopUpDialog(it, this@Mos) }
        }
    }

    private var innerLowMemory :Boolean = false
    private var memoryCritical : Boolean = false
    private val startTime: Long = 0L

    private fun onForegroundChanged() {
        if (isForeground) stopKillTimer()
        else {
            if (innerLowMemory) {
                val timeRunning: Long = System.currentTimeMillis() - startTime
                // The kill timer is armed only while in the background under low memory, and only
                // if memory is critical or the app has run for more than one hour (3,600,000 ms).
                if (memoryCritical || timeRunning > 3600 * 1000)
                    startKillTimer()
            }
        }
    }

    private var killTimer: Timer? = null

    private fun startKillTimer() {
        // Timer start and stop both run on lockContext's executor, so killTimer is only touched
        // from that executor.
        lockContext.executor.execute{
            // The delay is 60,000 ms when memory is critical and 300,000 ms otherwise.
            val delay: Long = (if (memoryCritical) 60 * 1000 else 5 * 60 * 1000).toLong()
            killTimer = Timer()
            killTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    // Throwing on the main looper ends the process.
                    Handler(Looper.getMainLooper()).post { throw RuntimeException("flush on exit") }
                }
            }, delay)
        }
    }

    private fun stopKillTimer() {
        lockContext.executor.execute {
            killTimer?.cancel()
            killTimer = null
        }
    }

    /**
     *  Erhält die fehlerhafte Signatur-Optionen
     * 0: no reaction
     * 1: Watermark
     * 2: Stop the Application and invalid App Error Page
     */
    internal var invalidSignatureReaction : Int = 0
    internal var showWatermark: Boolean = false
    internal var unlicensed: Boolean = false
    private var isForeground: Boolean = false
    private var updateAvailable = false
    internal lateinit var lockContext: ExecutorCoroutineDispatcher

    enum class BeaconEvent {ENTER, EXIT, NEAR}

    private fun invalidSignature() {
        unlicensed = true
        val statePrefs = getSharedPreferences("STATE", 0)
        val editor = statePrefs.edit()
        editor.putBoolean("LAST_LICENSE_STATE", false)
        editor.apply()
        // Reaction 1 only sets the watermark flag. Reaction 2 shows the error page. Any other
        // value only records the unlicensed state.
        when (invalidSignatureReaction) {
            1 -> {
                showWatermark = true
            }
            2 -> {
                showErrorPage("Unlicensed", false, "license", 6, this)
            }
        }
    }

    fun registerSignatureCallback() {
        val listManager = backendService.getListManager()
        listManager?.setInvalidSignatureCallback {
            run {
                invalidSignature()
            }
        }
        backendService.getListManager()?.stopOnInvalidSignature = invalidSignatureReaction == 2
    }

    fun updateError() {
        val statePrefs = getSharedPreferences("STATE", 0)
        val lastSuccessfullUpdate = statePrefs.getLong("LAST_UPDATE_SUCCESS", 0L)
        val minUpdateTime =
            Date().time - resources.getInteger(R.integer.maximumOfflineTime) * 1000
        // The app is treated as unlicensed if no valid license state was ever stored, since the
        // default is false.
        unlicensed = !statePrefs.getBoolean("LAST_LICENSE_STATE", false) || lastSuccessfullUpdate < minUpdateTime
        if (unlicensed) {
            invalidSignature()
        }
    }


    fun updateSuccess() {
        val statePrefs = getSharedPreferences("STATE", 0)
        val editor = statePrefs.edit()
        editor.putLong("LAST_UPDATE_SUCCESS", Date().time)
        editor.apply()
    }

    private fun startFromPopUp() {
        backendService.getListManager()?.resetFirstNode(true)
        val intent = if (resources.getBoolean(R.bool.use_start_activity))
            Intent(this, StartActivity::class.java)
        else
            Intent(this, MosActivity::class.java)
        // CLEAR_TASK together with NEW_TASK replaces the whole task, so the user cannot navigate
        // back into the old screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK

        getCurrentActivity()?.startActivity(intent)
    }

    private lateinit var backendService: BackendService

    companion object {
        var isTv: Boolean = false
            internal set
    }

    data class BeaconIdentifier(val uuid: String, val major: Int?, val minor: Int?) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(uuid)
            // Each nullable Int is written as a presence byte (0 or 1) followed by the value only
            // when present. createFromParcel must read in exactly this order.
            parcel.writeByte(if (major == null) 0 else 1)
            major?.let {  parcel.writeInt(it)}
            parcel.writeByte(if (minor == null) 0 else 1)
            minor?.let {  parcel.writeInt(it)}
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The uuid is compared ignoring case, so hashCode lowercases it to keep equal objects
         * hashing alike.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is BeaconIdentifier) {
                return false
            }
            else return uuid.equals(other.uuid, ignoreCase = true) && major == other.major && minor == other.minor

        }

        override fun hashCode(): Int {
            var result = uuid.lowercase().hashCode()
            // A null major or minor hashes like 0. This only adds collisions and never breaks
            // equality, because equals still tells null apart from 0.
            result = 31 * result + (major ?: 0)
            result = 31 * result + (minor ?: 0)
            return result
        }

        companion object CREATOR : Parcelable.Creator<BeaconIdentifier> {
            override fun createFromParcel(parcel: Parcel): BeaconIdentifier {
                // Reads fields in the order writeToParcel wrote them: uuid, then a presence byte
                // before each optional Int. A missing uuid becomes the empty string.
                return BeaconIdentifier(
                    parcel.readString() ?: "",
                    if (parcel.readByte() > 0) parcel.readInt() else null,
                    if (parcel.readByte() > 0) parcel.readInt() else null)
            }

            override fun newArray(size: Int): Array<BeaconIdentifier?> {
                return arrayOfNulls(size)
            }
        }
    }
}
