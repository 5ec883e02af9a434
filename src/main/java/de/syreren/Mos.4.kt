package de.syreren

import android.content.Intent
import android.os.Parcel
import androidx.multidex.MultiDexApplication
import com.orhanobut.logger.Logger
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.events.actions.ShowBarcodeScannerAction
import de.syreren.events.actions.ShowOCRScannerAction
import de.syreren.utils.LocationActionManager
import de.syreren.utils.SystemHelper
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class Mos : MultiDexApplication(), LocationActionManager, LowMemoryApplication
{
    private lateinit var backendService: BackendService
    private lateinit var eventsScope: CoroutineScope
    private lateinit var showBarcodeScannerAction: ShowBarcodeScannerAction
    private lateinit var showOCRScannerAction: ShowOCRScannerAction
    private lateinit var locationActions: MutableList<Action>

    private fun fireNetworkTypeChanged()
    {
        // The snapshot of currentActivity is used only as the event context; the other arguments
        // read the property again, so they can see a different activity if it changes mid-launch.
        eventsScope.launch {
            val currentActivity = currentActivity
            // Tables changed by the event handlers are reported afterwards so database listeners
            // can refresh.
            val result = AFEventManager.fireEvent(
                "networkTypeChanged",
                currentActivity ?: this@Mos,
                this@Mos.currentActivity,
                this@Mos.currentActivity?.mosView,
                null,
                data = this@Mos.currentActivity?.mosViewInstance,
                json = JSON(
                    mapOf(
                        "networkType" to SystemHelper.getNetworkType(
                            this@Mos.currentActivity ?: this@Mos
                        )
                    )
                )
            )
            AFEventHandling.informDatabaseListeners(this@Mos, result.affectedTables)
        }
    }

    private fun fireOnlineStatusChanged()
    {
        eventsScope.launch {
            val currentActivity = currentActivity
            val result = AFEventManager.fireEvent(
                "onlineStatusChanged",
                currentActivity ?: this@Mos,
                this@Mos.currentActivity,
                this@Mos.currentActivity?.mosView,
                null,
                data = this@Mos.currentActivity?.mosViewInstance,
                json = JSON(
                    mapOf(
                        "isOnline" to SystemHelper.getOnlineState(
                            this@Mos.currentActivity ?: this@Mos
                        ).toString()
                    )
                )
            )
            AFEventHandling.informDatabaseListeners(this@Mos, result.affectedTables)
        }
    }

    // Persists the location actions as a marshalled Parcel; an empty list only removes the file
    private fun saveLocationActions()
    {
        val file = File(filesDir, "actions")
        // The old file is deleted first, so an empty list leaves no file at all instead of a stale
        // one.
        if (file.exists()) file.delete()
        if (locationActions.isNotEmpty())
        {
            val p = Parcel.obtain()
            // The stream is opened before the try and creates the file itself, so an open failure
            // escapes uncaught; the later createNewFile has no effect on an existing file.
            val fos = FileOutputStream(file)
            try
            {
                // writeList needs every element to be writable to a Parcel, or marshalling throws
                // and is only logged.
                p.writeList(locationActions)
                p.setDataPosition(0)
                val bytes = p.marshall()
                file.createNewFile()
                fos.write(bytes)
                fos.flush()
            }
            catch (e: Exception)
            {
                Logger.e(e, "Error writing actions")
            }
            finally
            {
                // Closing and recycling run even after a failed write, which can leave a partial
                // file behind.
                fos.close()
                p.recycle()
            }
        }
    }

    fun youtubeDisabled(): Boolean
    {
        return resources.getBoolean(R.bool.youtubeDisabled)
    }

    fun isActive()
    {
        backendService.listManager?.wasActive()
    }

    // Both scanner actions receive every result and are expected to ignore request codes that are
    // not theirs.
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        showBarcodeScannerAction.onActivityResult(requestCode, resultCode, data)
        showOCRScannerAction.onActivityResult(requestCode, resultCode, data)
    }
}
