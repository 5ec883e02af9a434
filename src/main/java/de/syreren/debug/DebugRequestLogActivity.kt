/*
 * Shows the network requests recorded by the backend service's network manager, newest first, in a
 * list filtered by three checkboxes. The backend service is read once from the application in
 * onCreate, and onResume, which runs after onCreate, does the first fill. Every checkbox click and
 * every resume reads the current request list again and sets a new adapter on the list.
 */
package de.syreren.debug

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import de.syreren.BackendService
import de.syreren.Mos
import de.syreren.R
import de.syreren.net.NetworkManager

class DebugRequestLogActivity : AppCompatActivity() {

    private var backendService: BackendService? = null
    private var list: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.debug_request_log)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Network Log"
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        list = findViewById(R.id.listView)

        findViewById<CheckBox>(R.id.ok_status).setOnClickListener {
            updateLogs()
        }

        findViewById<CheckBox>(R.id.fail_status).setOnClickListener {
            updateLogs()
        }

        findViewById<CheckBox>(R.id.update_route).setOnClickListener {
            updateLogs()
        }

        getBackendService()
    }

    override fun onResume() {
        super.onResume()
        updateLogs()
    }

    private fun getBackendService() {
        backendService = (application as Mos).backendService
    }

    private fun updateLogs() {
        backendService?.let { backendService ->
            var logs = backendService.networkManager?.requestList?.sortedBy { it.timeStamp }?.reversed()
            val showOk = findViewById<CheckBox>(R.id.ok_status).isChecked
            val showFail = findViewById<CheckBox>(R.id.fail_status).isChecked
            val showUpdate = findViewById<CheckBox>(R.id.update_route).isChecked

            // With OK unchecked, only non-2xx entries stay: 404 is kept and 200 is dropped. If
            // both OK and fail are unchecked, the list is empty.
            if (!showOk) {
                logs = logs?.filter { it.status !in 200..299  }
            }

            if (!showFail) {
                logs = logs?.filter { it.status in 200..299 }
            }

            if (!showUpdate) {
                // This drops entries whose url equals the list manager's update url.
                logs = logs?.filter { it.url != backendService.listManager?.updateUrl }
            }

            // A null list becomes a single placeholder row, so the screen shows the reason instead
            // of being blank.
            list?.adapter = RequestLogAdapter(logs ?: listOf(NetworkManager.RequestLog(0, 0, "List is null", "internal", null, null)))
        } ?:
            kotlin.run {
                // The same placeholder approach is used when no backend service was obtained.
                list?.adapter = RequestLogAdapter(listOf(NetworkManager.RequestLog(0, 0, "Backend Service is null", "internal", null, null)))
            }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        // The toolbar's up button simply closes this screen.
        return if (id == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(menuItem)
        }
    }
}
