/*
 * Shows a JSON string taken from the launching intent's "data" extra as a two-column list. An
 * array becomes index-to-element rows, and anything else is read as an object with key-to-string
 * rows. Both paths build a KeyValue list and hand it to one ArrayAdapter that fills the title and
 * url text views of a list_node row.
 */
package de.syreren

import android.app.ListActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class JsonActivity : ListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = getIntent()
        // Without extras the activity sets no adapter and the list stays empty.
        if (intent != null && intent.getExtras() != null) {
            val extras = intent.getExtras()
            val data = extras?.getString("data")
            val json = JSON(data)
            // A null result means the data is not an array, so it is shown field by field as an
            // object.
            val jsonArray = json.getListJSON()
            if (jsonArray != null) {
                showList(jsonArray)
            } else {
                show(json)
            }
        }
    }

    private class KeyValue(var key: String, var value: String)

    private fun showList(jsonArray: List<JSON>) {
        val list: MutableList<KeyValue> = ArrayList(jsonArray.size)
        /**
         * Keys are positions as text, so three elements give rows "0", "1" and "2", each showing
         * its element's toString.
         */
        for (i in jsonArray.indices) list.add(KeyValue(i.toString(), jsonArray.get(i).toString()))
        show(list)
    }

    private fun show(jsonObject: JSON) {
        val list: MutableList<KeyValue> = ArrayList()
        // Keys whose string lookup returns null are shown with an empty value instead of being
        // skipped.
        for (key in jsonObject.keys()) list.add(KeyValue(key, jsonObject.getString(key) ?: ""))
        show(list)
    }

    private fun show(values: MutableList<KeyValue>) {
        val adapter: ArrayAdapter<KeyValue> =
            object : ArrayAdapter<KeyValue>(this, R.layout.list_node, values) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view: View?
                    if (convertView == null) {
                        view =
                            (this@JsonActivity.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                                R.layout.list_node, parent, false
                            )
                    } else {
                        view = convertView
                    }

                    val keyValue = getItem(position)
                    // Placeholder texts appear only when getItem returns null for the position.
                    val key = keyValue?.key ?: "<KEY>"
                    val value = keyValue?.value ?: "<VALUE>"

                    (view?.findViewById<View?>(R.id.title) as TextView?)?.setText(key)
                    (view?.findViewById<View?>(R.id.url) as TextView?)?.setText(value)
                    return view!!
                }
            }
        setListAdapter(adapter)
    }
}
