/*
 * Shows the newest log file from the app's "logger" directory in a list that can be filtered by
 * severity. onCreate wires three buttons that swap the list's adapter. onResume rereads the file
 * each time the screen comes back to the foreground, rebuilds all three adapters and resets the
 * list to the debug view. The lists are cumulative: the error list holds errors only, the warning
 * list holds warnings and errors, and the debug list holds every parsed line.
 */
package de.syreren.debug

import android.os.Bundle
import android.view.MenuItem
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import de.syreren.R
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

/**
 * Activity that displays the stored log.
 */
class DebugLogActivity : AppCompatActivity() {

    private var list: ListView? = null
    private var errorAdapter: BaseAdapter? = null
    private var warnAdapter: BaseAdapter? = null
    private var debugAdapter: BaseAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.debug_view_log)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = "Log"
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        list = findViewById(R.id.list)
        findViewById<Button>(R.id.error_button).setOnClickListener {
            list?.adapter = errorAdapter
        }
        findViewById<Button>(R.id.warn_button).setOnClickListener {
            list?.adapter = warnAdapter
        }
        findViewById<Button>(R.id.debug_button).setOnClickListener {
            list?.adapter = debugAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        var errorList = listOf<Message>()
        var warnList = listOf<Message>()
        var debugList = listOf<Message>()
        val logDir = File(filesDir.absolutePath + File.separatorChar + "logger")
        // listFiles gives no ordering guarantee, so last() takes whichever file the array ends
        // with; null or empty means no log and three empty lists.
        val logFiles = logDir.listFiles()
        val regex = Regex(",")
        if (logFiles != null && logFiles.isNotEmpty()) {
            logFiles.last().let {
                val stream = BufferedReader(FileReader(it))
                // Kotlin's readLines reads the whole file into memory and closes the reader when
                // done.
                for (content in stream.readLines()) {
                    // With limit 5 only the first four commas split, so commas inside the message
                    // stay in fields[4]; "a,b,WARN,c,x, y" gives fields[2] "WARN" and fields[4]
                    // "x, y". Lines with fewer than five fields are skipped.
                    val fields = content.split(regex, limit = 5)
                    if (fields.size > 4) {
                        // Message type: 2 = error, 1 = warning, 0 = debug
                        when(fields[2]) {
                            "ERROR" -> {
                                errorList = errorList + Message(2, fields[1], fields[4])
                                warnList = warnList + Message(2, fields[1], fields[4])
                                debugList = debugList + Message(2, fields[1], fields[4])
                            }
                            "WARN" -> {
                                warnList = warnList + Message(1, fields[1], fields[4])
                                debugList = debugList + Message(1, fields[1], fields[4])
                            }
                            else -> {
                                // Any level text other than "ERROR" or "WARN" lands only in the
                                // debug list.
                                debugList = debugList + Message(0, fields[1], fields[4])
                            }
                        }
                    }
                }
            }
        }
        errorAdapter = LogAdapter(errorList)
        warnAdapter = LogAdapter(warnList)
        debugAdapter = LogAdapter(debugList)
        // The debug view is restored on every resume, whichever button was chosen before.
        list?.adapter = debugAdapter
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The toolbar's up arrow closes this activity instead of navigating to a parent.
        if (menuItem.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(menuItem)
    }

}
