/*
 * Turns loading-progress reports into screen updates. Each call launches a coroutine on the main
 * dispatcher in mos.eventsScope. If showText is set, that coroutine labels the phase by progress
 * type, leaving the label blank for unknown types. It then shows either a horizontal bar filled to
 * loaded of from, or a spinner, as progressType says.
 */
package de.syreren

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import de.syreren.database.ListManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProgressCallback(private val mos: Mos, private val showText: Boolean, private val activity: Activity, private val progressType: String): (Int, Int, Int)->Unit {
    override fun invoke(loaded: Int, from: Int, type: Int) {
        // View changes run only inside this main-dispatcher coroutine, whichever thread invoked
        // the callback.
        mos.eventsScope.launch(Dispatchers.Main) {
            if (showText) {
                activity.findViewById<TextView>(R.id.progressText)?.text =
                    if (type == ListManager.PROGRESS_TYPE_STRUCTURE)
                        activity.resources.getString(R.string.load_structure)
                    else if (type == ListManager.PROGRESS_TYPE_MEDIA)
                        activity.resources.getString(R.string.load_media)
                    else if (type == ListManager.PROGRESS_TYPE_DATA)
                        activity.resources.getString(R.string.load_data)
                    else
                        ""
            }
            if (progressType == "progress") {
                val progress = activity.findViewById<ProgressBar>(R.id.progressBarHorizontal)
                progress?.visibility = View.VISIBLE
                // Max is set before progress, because the bar clamps progress to its max; 250 of
                // 1000 fills a quarter.
                progress?.max = from
                progress?.progress = loaded
            }
            else if (progressType == "spinner")
                activity.findViewById<View>(R.id.progressBarSpinner)?.visibility = View.VISIBLE
        }
    }

}
