/*
 * Binds recorded NetworkManager request logs to rows showing URL, method, status and formatted
 * time, plus a collapsible block of request and response headers. Tapping a row shows or hides
 * that block.
 */
package de.syreren.debug

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import de.syreren.R
import de.syreren.net.NetworkManager
import java.text.SimpleDateFormat
import java.util.Locale

class RequestLogAdapter(val list: List<NetworkManager.RequestLog>) : BaseAdapter() {
    /**
     * A single formatter is shared by all rows of this adapter and uses the device's default
     * locale.
     */
    private val format = SimpleDateFormat("dd.MM.yy hh:mm:ss.SSS", Locale.getDefault())
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val requestLog = list[position]
        val view = (convertView ?: ((parent?.context as? Activity)?.let {
            it.layoutInflater?.inflate(R.layout.debug_item_request_log, parent, false)
        } ?: View(parent?.context)))
        view.findViewById<TextView>(R.id.url).text = requestLog.url
        view.findViewById<TextView>(R.id.method).text = requestLog.method
        view.findViewById<TextView>(R.id.status).text = requestLog.status.toString()
        view.findViewById<TextView>(R.id.timestamp).text = format.format(requestLog.timeStamp)
        val txtHeaders = view.findViewById<TextView>(R.id.headers)
        // The header text is rebuilt from its heading on every bind, so a recycled row never keeps
        // another request's headers. Each pair adds name, newline, value and a blank line, e.g.
        // one Accept/json header gives the heading, then "Accept", "json" and an empty line. A
        // null map leaves only the heading.
        txtHeaders.text = "Request-Header:\n"
        requestLog.headers?.toList()?.forEach {
            txtHeaders.text = txtHeaders.text.toString() + it.first + "\n" + it.second + "\n\n"
        }
        txtHeaders.text = txtHeaders.text.toString() + "\nResponse-Header:\n"
        requestLog.responseHeaders?.toList()?.forEach {
            txtHeaders.text = txtHeaders.text.toString() + it.first + "\n" + it.second + "\n\n"
        }
        // Toggles between VISIBLE and GONE; setting a new listener on each bind replaces the one
        // from the row's previous position.
        view.setOnClickListener {
            if (txtHeaders.visibility == View.VISIBLE) {
                txtHeaders.visibility = View.GONE
            } else {
                txtHeaders.visibility = View.VISIBLE
            }
        }
        return view
    }

    override fun getItem(position: Int): NetworkManager.RequestLog {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }
}
