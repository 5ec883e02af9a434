/*
 * Shows each stored layer style as a list row pairing its name with its JSON text. onCreate builds
 * a bare ListView and asks the application for the backend service. Each onResume launches a
 * coroutine that reads the style store, builds the rows off the main thread and then attaches the
 * adapter on the main dispatcher. While the service is still null, the list is left as it was.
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

class DebugLayerStylesActivity : AppCompatActivity() {
    private var backendService: BackendService? = null
    private var listView: ListView? = null

    private fun getBackendService() {
        // The lambda re-runs this method, so backendService is assigned again whenever the
        // application invokes it.
        backendService = (application as Mos).getBackendService { getBackendService() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(this)
        setContentView(listView)
        this.listView = listView

        listView.setBackgroundColor(getColor(R.color.background))

        getBackendService()
    }

    override fun onResume() {
        super.onResume()

        GlobalScope.launch {
            updateLayerStyles()
        }
    }

    private suspend fun updateLayerStyles() {
        // Returns without touching the list while no backend service has been obtained.
        val layerStyleStore = backendService?.layerStyleStore ?: return

        class Adapter(private val context: Context, elements: Array<Pair<String, String>>) :
            ArrayAdapter<Pair<String, String>>(context, R.layout.list_layout, elements) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses a recycled row when one is given; if no inflater is available, an empty
                // View is returned and the row shows nothing.
                val rowView = convertView ?: (context.getSystemService(LAYOUT_INFLATER_SERVICE) as? LayoutInflater)?.inflate(
                    R.layout.list_layout,
                    parent,
                    false
                ) ?: return View(context)

                fun bind(element: Pair<String, String>?) {
                    if (element == null) {
                        return
                    }

                    rowView.findViewById<TextView?>(R.id.title)?.text = element.first
                    rowView.findViewById<TextView?>(R.id.count)?.text = element.second
                }

                bind(getItem(position))

                return rowView
            }
        }

        val layerStyles = layerStyleStore.getAllLayerStyleNames()
            .map {
                val layerStyle = layerStyleStore.getLayerStyle(it)
                // A null JSON text becomes an empty string, so that row shows its name with a
                // blank count field.
                it to (JSON(layerStyle).toJSONString() ?: "")
            }
            .toTypedArray()

        val adapter = Adapter(this, layerStyles)

        // Views may only be changed on the main thread, so the adapter is attached there.
        withContext(Dispatchers.Main) {
            listView?.adapter = adapter
        }
    }
}
