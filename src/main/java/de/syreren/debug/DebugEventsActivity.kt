/*
 * Lists the event definitions currently in effect: the app-scope events from AFEventManager,
 * followed by the events of the node shown by the app's current activity. Each onResume rebuilds
 * the whole list, so it reflects whichever activity is current when this screen returns. Every
 * entry pairs an event with a URL label. The adapter's row view shows the event's type, scope and
 * URL, its optional conditions, its actions and its optional else-actions.
 */
package de.syreren.debug

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.events.AFEventManager
import de.syreren.utils.SystemHelper
import de.syreren.views.TabView

import kotlin.math.roundToInt

class DebugEventsActivity : AppCompatActivity() {

    private lateinit var listView: ListView
    /**
     * Padding in pixels for each generated action line, derived from 7 pt in onCreate; it stays 0
     * until then.
     */
    var padding: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        listView = ListView(this)
        padding = SystemHelper.ptToPx(this, 7f).roundToInt()
        setContentView(listView)
    }

    override fun onResume() {
        super.onResume()

        updateList()
    }

    private fun updateList() {
        // All lists in the app-scope map are flattened into one list and labelled '_APP_' instead
        // of a node URL.
        val globalEvents = AFEventManager.mAppScopeEvents
            .values
            .flatten()
            .map { NodeEvent("_APP_", it) }

        val app = application as Mos
        // Null when there is no current activity or when it is not a NodeActivity; both cases end
        // with no node events.
        val activity = app.currentActivity as BaseActivity? as? NodeActivity
        val rootView = activity?.rootView

        // A tab screen contributes the tab node's events followed by the events of each page node,
        // each labelled with its own node URL.
        val currentNodeEvents = if (rootView is TabView) {
            val tabNode = rootView.node
            val tabNodeUrl = tabNode.url
            val tabEvents = tabNode.events.map { NodeEvent(tabNodeUrl, it) }
            val subPagesEvents = rootView.pages.flatMap { subPage ->
                val subPageNode = subPage.node
                val subPageNodeUrl = subPageNode.url
                subPageNode.events.map { NodeEvent(subPageNodeUrl, it) }
            }
            (tabEvents + subPagesEvents)
        } else {
            val node = activity?.mNode
            // A node without a URL is labelled '_no URL_'.
            val nodeUrl = node?.url ?: "_no URL_"
            val events = node?.events

            events?.map { NodeEvent(nodeUrl, it) } ?: emptyList()
        }

        val adapter = object: ArrayAdapter<NodeEvent>(
            this@DebugEventsActivity,
            R.layout.debug_events_item,
            globalEvents + currentNodeEvents
        ) {
            // Rows are recycled, so each branch below sets visibility explicitly, and the action
            // containers are emptied before they are refilled; otherwise a reused row would keep
            // the previous event's lines.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val layout = convertView
                    ?: (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater)
                        ?.inflate(R.layout.debug_events_item, parent, false)
                    ?: return View(this@DebugEventsActivity)

                val item = getItem(position) ?: return layout

                layout.findViewById<TextView>(R.id.name).text = item.event.eventType
                // An event with no scope is shown as 'NODE (fallback)'.
                layout.findViewById<TextView>(R.id.type).text = item.event.scope?.name ?: "NODE (fallback)"
                layout.findViewById<TextView>(R.id.url).text = item.url

                val conditions = item.event.conditions
                if (conditions == null) {
                    layout.findViewById<TextView>(R.id.condition_title).visibility = View.GONE
                    layout.findViewById<TextView>(R.id.condition_content).visibility = View.GONE
                } else {
                    layout.findViewById<TextView>(R.id.condition_title).visibility = View.VISIBLE
                    val conditionTxtView = layout.findViewById<TextView>(R.id.condition_content)
                    conditionTxtView.visibility = View.VISIBLE
                    conditionTxtView.text = conditions.toJSONString()
                }

                // Each action becomes one generated TextView that reads the action type's name, '
                // : ' and its params; the actions block stays visible even when the list is empty.
                this@DebugEventsActivity.let {
                    val actionsList = layout.findViewById<LinearLayout>(R.id.actions_list)
                    actionsList.removeAllViews()
                    for (action in item.event.actions) {
                        val actionTxt = TextView(it)
                        actionTxt.setPadding(padding, 0, padding, padding)
                        actionTxt.text = "${action.type.name} : ${action.params}"
                        actionsList.addView(actionTxt)
                    }

                    // The else block is hidden when it is empty; its old children are cleared only
                    // when it is refilled.
                    if (item.event.elseActions.isEmpty()) {
                        layout.findViewById<TextView>(R.id.else_actions_title).visibility = View.GONE
                        layout.findViewById<LinearLayout>(R.id.else_actions_list).visibility = View.GONE
                    } else {
                        layout.findViewById<TextView>(R.id.else_actions_title).visibility = View.VISIBLE
                        val elseActionsList = layout.findViewById<LinearLayout>(R.id.else_actions_list)
                        elseActionsList.visibility = View.VISIBLE
                        elseActionsList.removeAllViews()
                        for (elseAction in item.event.elseActions) {
                            val actionTxt = TextView(it)
                            actionTxt.setPadding(padding, 0, padding, padding)
                            actionTxt.text = "${elseAction.type.name} : ${elseAction.params}"
                            elseActionsList.addView(actionTxt)
                        }
                    }
                }

                return layout
            }
        }
        listView.adapter = adapter
    }

}
