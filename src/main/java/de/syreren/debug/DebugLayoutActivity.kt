/*
 * Shows a debug list of every stored layout with its layer count. onCreate makes a ListView the
 * whole content view, takes the backend service from the application and starts getLayouts in a
 * coroutine. getLayouts reads all layout names from the layout store, loads each layout to count
 * its layers and builds an adapter. It then hands the adapter to listView on the main thread.
 * backendService and listView are the only state the two methods share, and both are set before
 * the coroutine starts.
 */
package de.syreren.debug

import android.annotation.SuppressLint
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

class DebugLayoutActivity : AppCompatActivity() {
    private var backendService: BackendService? = null
    var listView: ListView? = null // needs to be visible to inner class

    private suspend fun getLayouts() {
        val layoutStore = backendService?.layoutStore
        val layouts = ArrayList<LayoutInfo>()

        if (layoutStore != null) {
            // A null name list from the store is treated as no layouts, so the list ends up empty
            // rather than failing.
            val names = layoutStore.getLayoutNames()?.toList() ?: listOf()

            names.forEach {
                val layout = layoutStore.getLayout(it)
                // A name whose layout can't be loaded still gets a row, showing 0 layers.
                layouts.add(LayoutInfo(it, layout?.layers?.size ?: 0))
            }
        }

        val listAdapter = object : ArrayAdapter<LayoutInfo>(this, R.layout.list_layout, layouts) {

            @SuppressLint("ViewHolder")
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses the recycled row when the list passes one in. If no LayoutInflater can be
                // obtained, a blank View is returned instead of a row.
                val rowView = if (convertView != null) {
                    convertView
                } else {
                    (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater)?.inflate(
                        R.layout.list_layout, parent, false
                    )
                        ?: return View(this@DebugLayoutActivity)
                }

                val item: LayoutInfo? = getItem(position)

                item?.let { item ->
                    rowView.findViewById<TextView>(R.id.title)?.text = item.name
                    // For example, a LayoutInfo with count 3 shows "3 Layers".
                    rowView.findViewById<TextView>(R.id.count)?.text = "${item.count} Layers"
                }

                return rowView
            }
        }

        // GlobalScope.launch runs getLayouts off the main thread, so setting the adapter has to
        // switch to Dispatchers.Main.
        withContext(Dispatchers.Main) {
            listView?.adapter = listAdapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        listView = ListView(this)
        setContentView(listView)

        val mos = this.application as Mos
        backendService = mos.getBackendService(null)
        listView?.setBackgroundColor(getColor(R.color.background))

        // Runs on the default dispatcher, so the store reads stay off the UI thread.
        GlobalScope.launch {
            getLayouts()
        }
    }
}
