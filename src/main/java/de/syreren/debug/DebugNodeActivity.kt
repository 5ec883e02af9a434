/*
 * Shows a debug list of node pages held in the disk cache, each with its title, URL and size.
 * onCreate reads the cached node URLs from the disk cache, then starts a plain thread that runs
 * the Runnable from getNodes. That Runnable fetches each URL's web cache entry, builds an adapter
 * and posts it to the UI thread. Each row is decoded when it is drawn: the entry's bytes are
 * unmarshalled into a Parcel, read as JSON and wrapped in an AFNode to get the title and URL.
 * cachedUrls must be filled before the thread starts, because the Runnable reads it only once.
 */
package de.syreren.debug

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import de.syreren.AFNode
import de.syreren.BackendService
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.net.DiskCache
import de.syreren.net.NetworkCacheEntry
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.runBlocking

class DebugNodeActivity : AppCompatActivity() {
    private var backendService: BackendService? = null
    private var listView: ListView? = null
    /**
     * Filled in onCreate before the worker thread starts. If the backend or disk cache is null, it
     * stays empty and the list shows no rows.
     */
    private var cachedUrls: List<String> = listOf()

    private fun getNodes(): Runnable {
        return Runnable {
            val nodes = ArrayList<NetworkCacheEntry>()

            // runBlocking waits for each cache read on this worker thread, so entries are added in
            // URL order. URLs with no entry are skipped.
            cachedUrls.forEach { url ->
                runBlocking { backendService?.diskCache?.getData(url, DiskCache.Type.Web, false) }?.let { nodes.add(it) }
            }

            val listAdapter = object : ArrayAdapter<NetworkCacheEntry>(this, R.layout.list_node, nodes) {

                @SuppressLint("ViewHolder")
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val rowView = if (convertView != null) {
                        convertView
                    } else {
                        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater)?.inflate(
                            R.layout.list_node, parent, false
                        )
                            ?: return View(this@DebugNodeActivity)
                    }

                    val item: NetworkCacheEntry? = getItem(position)
                    val itemBytes = item?.content

                    // These placeholders stay visible when the entry or its content is null.
                    var title = "<TITLE>"
                    var url = "<URL>"
                    var size = "<SIZE>"

                    if (item != null && itemBytes != null) {
                        // The cached bytes are a marshalled Parcel. The data position has to be
                        // reset to 0 after unmarshall so the JSON is read from the start.
                        val parcel = Parcel.obtain()
                        parcel.unmarshall(itemBytes, 0, itemBytes.size)
                        parcel.setDataPosition(0)

                        val json = JSON.readFromParcel(parcel)
                        val node = AFNode(json)

                        // Released once AFNode is built, because the title and URL are read from
                        // the node, not the parcel.
                        parcel.recycle()

                        title = node.title
                        url = node.url
                        // For example, a size of 12345 under an English locale shows "12,345
                        // bytes".
                        size = NumberFormat.getNumberInstance(Locale.getDefault()).format(item.size) + " bytes"
                    }

                    rowView.findViewById<TextView>(R.id.title)?.text = title
                    rowView.findViewById<TextView>(R.id.url)?.text = url
                    rowView.findViewById<TextView>(R.id.size)?.text = size

                    return rowView
                }
            }

            // The Runnable runs on its own thread, so the adapter is set through runOnUiThread.
            runOnUiThread {
                listView?.adapter = listAdapter
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        listView = ListView(this)
        setContentView(listView)

        val mos = this.application as Mos
        backendService = mos.getBackendService(null)
        cachedUrls = backendService?.diskCache?.getNodeUrls() ?: listOf()

        listView?.setBackgroundColor(getColor(R.color.background))

        val thread = Thread(getNodes())
        thread.start()
    }
}
