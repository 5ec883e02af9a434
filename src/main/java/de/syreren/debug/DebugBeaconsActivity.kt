/*
 * Lists every beacon in the backend's beacon store, one row per beacon, with a count of its events
 * by type. onCreate installs a plain ListView and fetches the backend service. Each onResume
 * starts a coroutine that reads the store, turns each entry into a title/count pair and attaches a
 * new adapter on the main thread, so the list is rebuilt whenever the screen returns.
 */
package de.syreren.debug

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import de.syreren.BackendService
import de.syreren.Mos
import de.syreren.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugBeaconsActivity : AppCompatActivity() {

    private var backendService: BackendService? = null
    private var listView: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val lv = ListView(this)
        setContentView(lv)
        listView = lv
        lv.setBackgroundColor(getColor(R.color.background))

        getBackendService()
    }

    override fun onResume() {
        super.onResume()

        GlobalScope.launch {
            updateBeacons()
        }
    }

    /**
     * Passes a callback that re-runs this method, so each call of that callback stores the service
     * in the field again.
     */
    private fun getBackendService() {
        val app = application as Mos
        this.backendService = app.getBackendService { getBackendService() }
    }

    /**
     * Runs off the main thread from GlobalScope; if there is no service or no store it returns,
     * and the list keeps its previous adapter.
     */
    private suspend fun updateBeacons() {
        val backendService = this.backendService ?: return
        val beacons = backendService.beaconStore?.getAllBeacons() ?: return
        val data = beacons.map {
            val entry = it.value
            // Event types other than these three are not counted; for example the events enter,
            // enter, exit give 'enter: 2 - near: 0 - exit: 1'.
            val countEnterEvents = entry.events.filter { it.eventType == "enterBeacon" }.count()
            val countNearEvents = entry.events.filter { it.eventType == "nearBeacon" }.count()
            val countExitEvents = entry.events.filter { it.eventType == "exitBeacon" }.count()
            Pair("${entry.uuid} - ${entry.major} - ${entry.minor}", "enter: $countEnterEvents - near: $countNearEvents - exit: $countExitEvents")
        }
        val adapter = object: ArrayAdapter<Pair<String, String>>(
            this@DebugBeaconsActivity,
            R.layout.list_layout,
            data
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled row is reused when given; if no inflater is available, a blank View
                // is returned so the list still gets a row.
                val layout = convertView
                    ?: (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater)
                        ?.inflate(R.layout.list_layout, parent, false)
                    ?: return View(this@DebugBeaconsActivity)

                getItem(position)?.let {
                    layout.findViewById<TextView>(R.id.title)?.text = it.first
                    layout.findViewById<TextView>(R.id.count)?.text = it.second
                }

                return layout
            }
        }

        // The adapter is attached to the view on the main thread, because the coroutine runs
        // elsewhere.
        withContext(Dispatchers.Main) {
            listView?.adapter = adapter
        }
    }

}
