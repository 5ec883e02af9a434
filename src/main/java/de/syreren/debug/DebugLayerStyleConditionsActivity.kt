/*
 * Shows each layer style condition in the backend's layer style store as a list row with its name
 * and JSON text. onCreate installs a bare ListView and asks the application for the backend
 * service. Each onResume reloads the list in a background coroutine, which reads the store off the
 * main thread and hands a fresh adapter to the ListView on the main dispatcher.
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
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugLayerStyleConditionsActivity : AppCompatActivity() {

    private var backendService:BackendService? = null
    var listView:ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView = ListView(this)
        setContentView(listView!!)

        listView!!.setBackgroundColor(getColor(R.color.background))

        this.getBackendService()
    }

    override fun onResume() {
        super.onResume()

        GlobalScope.launch {
            updateLayerStyles()
        }
    }

    private fun getBackendService() {
        // get access to the backend service; the callback fetches it again
        backendService = (application as Mos).getBackendService {
            this.getBackendService()
        }
    }

    private suspend fun updateLayerStyles() {
        // Without a service or store the method returns and the list keeps its previous adapter;
        // the service callback only reassigns the field, so the list fills on a later resume.
        val backendService = backendService ?: return
        val layerStyleStore = backendService.layerStyleStore ?: return
        val names =
            layerStyleStore.getAllLayerStyleConditionNames().map {
            val json = layerStyleStore.getLayerStyleCondition(it)
            // A condition whose JSON text is null shows as an empty string.
            val jsonString = JSON(json).toJSONString() ?: ""
            Pair(it, jsonString)
        }.toTypedArray()

        val activity = this

        val adapter = object : ArrayAdapter<Pair<String, String>>(activity, R.layout.list_layout, names) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: run {
                    // If no inflater is available, a blank View stands in for the row.
                    val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater ?: return View(activity)
                    inflater.inflate(R.layout.list_layout, parent, false)
                }
                val item = getItem(position)
                if (item != null) {
                    view.findViewById<TextView>(R.id.title)?.text = item.first
                    // The count view carries the condition's JSON text, not a number.
                    view.findViewById<TextView>(R.id.count)?.text = item.second
                }
                return view
            }
        }

        // Views may only be touched on the main thread, so the adapter built in the background is
        // attached here.
        withContext(Dispatchers.Main) {
            listView?.adapter = adapter
        }
    }
}
