/*
 * Shows a debug list of every database table with its row count; tapping a row opens
 * DebugTableContentActivity with that table's name in the "TABLE_NAME" extra. onCreate sets up the
 * toolbar and click handling and then caches the backend service from the Mos application.
 * onResume launches updateTables on the application's events scope, so the counts are rebuilt
 * whenever the screen comes back to the foreground. updateTables queries a count per table, wraps
 * the name/count pairs in an adapter and installs it on the main thread.
 */
package de.syreren.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import de.syreren.BackendService
import de.syreren.Mos
import de.syreren.R
import de.syreren.utils.SystemHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugTablesActivity : AppCompatActivity() {

    /**
     * Null until getBackendService runs at the end of onCreate; updateTables returns without
     * touching the list while it is null.
     */
    private var backendService: BackendService? = null

    var listView: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.debug_list_with_back)

        listView = findViewById(R.id.list_view)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.title = "View Database"

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (SystemHelper.isDarkModeEnabled(this)) {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_white_24dp)
        } else {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_black_24dp)
        }

        listView?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val itemAtPosition = listView?.adapter?.getItem(position)

            // Adapter items are (table name, row count) pairs; only the name is passed on, and any
            // other item type is ignored.
            if (itemAtPosition is Pair<*, *>) {
                val tableName = itemAtPosition.first
                if (tableName is String) {
                    val intent = Intent(this, DebugTableContentActivity::class.java)
                    intent.putExtra("TABLE_NAME", tableName)
                    startActivity(intent)
                }
            }
        })

        listView?.setBackgroundColor(getColor(R.color.background))

        getBackendService()
    }

    override fun onResume() {
        super.onResume()

        (application as? Mos)?.eventsScope?.launch {
            updateTables()
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // toolbar home button has been pressed
            finish()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private fun getBackendService() {
        // Unlike the cast in onResume, this one is unchecked and throws if the application is not
        // a Mos.
        val application = application as Mos
        backendService = application.backendService
    }

    private suspend fun updateTables() {
        val backendService = this.backendService ?: return
        // Without a database the list keeps whatever adapter it had, which is none on first
        // display.
        val database = backendService.database ?: return

        val tableNames = database.tableNames

        // pairs of table name and row count
        val tables = tableNames.map { tableName ->
            val query = "SELECT count(*) as _count FROM $tableName"
            val resultRows = database.query(query, arrayOf<String>())
            // An empty result or an unreadable count falls back to 0, so such a table is listed
            // with 0 rows.
            val recordCount = resultRows.getOrNull(0)?.getInteger("_count") ?: 0

            Pair(tableName, recordCount)
        }.toTypedArray()

        val adapter = object : ArrayAdapter<Pair<String, Int>>(
            this,
            R.layout.list_layout,
            tables
        ) {
            override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
                var convertView = recycledView
                if (convertView == null) {
                    // Without an inflater a blank View is returned, so that row shows no text.
                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater ?: return View(context)
                    // we only create the view if it does not exist
                    // otherwise we recycle a another view
                    convertView = inflater.inflate(R.layout.list_layout, parent, false)
                }

                val item = getItem(position)

                if (item != null) {
                    convertView?.findViewById<TextView>(R.id.title)?.text = item.first
                    convertView?.findViewById<TextView>(R.id.count)?.text = item.second.toString()
                }

                // convertView cannot be null here: it was either recycled or inflated just above.
                return convertView!!
            }
        }

        // Counting runs on whatever dispatcher eventsScope uses; only the adapter assignment moves
        // to the main thread, where views must be changed.
        withContext(Dispatchers.Main) {
            listView?.adapter = adapter
        }
    }
}
