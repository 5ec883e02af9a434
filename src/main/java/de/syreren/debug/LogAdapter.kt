/*
 * Binds a list of Message entries to log rows, showing timestamp and text and colouring each row
 * by its type code. Row views are recycled, and positions double as item ids.
 */
package de.syreren.debug

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import de.syreren.R

class LogAdapter(val list: List<Message>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val message: Message = list[position]
        // Reuses convertView when given, otherwise inflates debug_item_log through the parent's
        // Activity.
        val view = (convertView ?: ((parent?.context as? Activity)?.let {
            it.layoutInflater?.inflate(R.layout.debug_item_log, parent, false)
        } ?: View(parent?.context)))
        val timestamp = view.findViewById<TextView>(R.id.timestamp)
        val txtMessage = view.findViewById<TextView>(R.id.message)
        timestamp.text = message.timeStamp
        txtMessage.text = message.message
        // Every branch sets the background and both text colours because a recycled row may still
        // carry another type's colours: 1 is yellow with black text, 2 is red with white, anything
        // else is white with black.
        when (message.type) {
            1 -> {
                view.setBackgroundColor(Color.YELLOW)
                timestamp.setTextColor(Color.BLACK)
                txtMessage.setTextColor(Color.BLACK)
            }
            2 -> {
                view.setBackgroundColor(Color.RED)
                timestamp.setTextColor(Color.WHITE)
                txtMessage.setTextColor(Color.WHITE)
            }
            else -> {
                view.setBackgroundColor(Color.WHITE)
                timestamp.setTextColor(Color.BLACK)
                txtMessage.setTextColor(Color.BLACK)
            }
        }
        return view
    }

    override fun getItem(position: Int): Message {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }
}
