/*
 * Shows the rows of one database table, named by the TABLE_NAME intent extra, as a searchable
 * list. On each resume it reads the table in chunks of CHUNK_SIZE rows on the application's events
 * scope, appending every chunk to content and rebuilding the list through filter(). filter() keeps
 * the rows whose joined column values contain the search term and posts a new adapter on the UI
 * thread. The search view calls it on submit, text change and close. backendService is set in
 * onCreate; if it or its database is null, loading returns with no rows.
 */
package de.syreren.debug

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import de.syreren.BackendService
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.utils.SystemHelper
import kotlinx.coroutines.launch

class DebugTableContentActivity : AppCompatActivity() {

    companion object {
        private const val CHUNK_SIZE = 100
        /**
         * Intent extra key whose value onCreate reads as the table to display.
         */
        const val TABLE_NAME = "TABLE_NAME"
    }

    private var tableName: String? = null
    private var backendService: BackendService? = null
    private var listView: ListView? = null
    /**
     * Rows loaded so far, each paired with its search text; updateContent replaces it and filter
     * reads it.
     */
    private var content: List<Filterable> = emptyList()
    /**
     * A blank term shows every row.
     */
    private var searchTerm: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.tableName = this.intent.getStringExtra(TABLE_NAME)
        this.setContentView(R.layout.activity_table_content)
        this.listView = this.findViewById(R.id.listView)
        this.listView?.setBackgroundColor(this.getColor(R.color.background))

        val mToolbar = this.findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(mToolbar)
        supportActionBar?.title = tableName
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if(SystemHelper.isDarkModeEnabled(this)) {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_white_24dp)
        } else {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_black_24dp)
        }

        this.findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
        this.findViewById<SearchView?>(R.id.search)?.also { view ->
            view.setOnClickListener {
                if(view.isIconified) {
                    view.setIconified(false)
                }
            }
            view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    filter()
                    // Returning false leaves the search view's default submit handling in place.
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // The term is stored before the coroutine is launched, so the filter pass sees
                    // the new text.
                    searchTerm = newText
                    (application as? Mos)?.eventsScope?.launch {
                        filter()
                    }
                    return true
                }
            })
            // Clearing the term brings back the full list.
            view.setOnCloseListener {
                searchTerm = ""
                filter()
                false
            }
        }
        getBackendService()
    }

    override fun onResume() {
        super.onResume()
        (application as? Mos)?.eventsScope?.launch {
            updateContent()
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            this.finish()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private fun getBackendService() {
        val app = this.application as? Mos
        this.backendService = app?.backendService
    }

    /**
     * The match is a case-sensitive substring test: "ab" matches "x abc" but not "ABC".
     */
    fun filter() {
        val filtered = this.content.filter {
            searchTerm.isBlank() || it.filter.contains(searchTerm)
        }
        val filteredContent = filtered.map { it.content }
        val layoutId = R.layout.table_list_layout
        val adapter = object : ArrayAdapter<JSON>(this, layoutId, filteredContent) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view = convertView
                if(view == null) {
                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
                    // Without an inflater, an empty plain View is shown for the row.
                    inflater ?: return View(this.context)
                    view = inflater.inflate(layoutId, parent, false)
                }
                // Each row lists every column as a bold name followed by its value
                (view as? LinearLayout)?.let { layout ->
                    layout.removeAllViews()
                    getItem(position)?.let { value ->
                        value.keys().forEach {
                            val nameView = TextView(this.context)
                            nameView.setTypeface(null, Typeface.BOLD)
                            nameView.text = it
                            val valueView = TextView(this.context)
                            valueView.text = value.getString(it)
                            layout.addView(nameView)
                            layout.addView(valueView)
                        }
                    }
                }
                return view!!
            }
        }
        // filter runs from coroutines, so only the adapter assignment is moved to the UI thread.
        this.runOnUiThread {
            this.listView?.adapter = adapter
        }
    }

    private fun getFilterable(json: JSON): Filterable {
        // Column values are joined with spaces, so a row with values 7 and Anna gets the search
        // text "7 Anna". A null map gives an empty string, which only a blank term matches.
        val filter = json.toMap()?.values?.joinToString(" ") ?: ""
        return Filterable(filter, json)
    }

    private suspend fun updateContent() {
        val tableName = tableName ?: return
        val backendService = backendService ?: return
        val database = backendService.database ?: return

        // Reset first so that a reload does not append rows to the previous load.
        this.content = emptyList()
        var offset = 0
        // Load the table in chunks and refresh the list after each one
        while(true) {
            val rows = database.query(
                "SELECT * FROM $tableName LIMIT $offset,${CHUNK_SIZE}",
                arrayOf()
            )
            offset += CHUNK_SIZE
            // A short chunk marks the end. With 250 rows, the queries at offsets 0, 100 and 200
            // return 100, 100 and 50 rows, so the loop stops after the third. With exactly 200
            // rows, a third query returns 0 rows and ends the loop.
            val hasMore = rows.size >= CHUNK_SIZE
            this.content = this.content + rows.map { getFilterable(it) }
            filter()
            if(!hasMore) {
                return
            }
        }
    }

    /**
     * Pairs a row with its search text, computed once when the row is loaded.
     */
    data class Filterable(
        val filter: String,
        val content: JSON
    )
}
