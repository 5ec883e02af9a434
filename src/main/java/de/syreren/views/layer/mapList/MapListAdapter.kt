/*
 * Feeds a RecyclerView with a map list made of optional fixed rows followed by two groups of
 * entries split by a divider slot. The slot order is a title bar, a main headline with a main
 * entry, a query headline, the visible entries, the divider, then the invisible entries.
 * getItemCount, getItemViewType, getItemId and onBindViewHolder each walk this order by
 * decrementing the position once per present slot, so all four must change together. The same
 * sequence is exposed to the sticky-header library through getAdapterData, with placeholder
 * entries standing in for the fixed rows.
 */
package de.syreren.views.layer.mapList

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

import de.syreren.AFNode
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.NodeActivity
import de.syreren.R
import de.syreren.databinding.LayerMapListEntryBinding
import de.syreren.events.AFEventHandling
import de.syreren.layers.Action
import de.syreren.tasks.NodeTaskHandler
import de.syreren.utils.FontAwesomeHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.views.AFView
import de.syreren.views.layer.LayerView

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class MapListAdapter(
    private val dividerBackgroundColor: Int,
    private val dividerForegroundColor: Int,
    private val type: String?,
    private val activity: BaseActivity,
    private val systemHelper: SystemHelper,
    private val node: AFNode,
    private val afView: AFView,
    private val layer: LayerView,
    private val mediaPlayer: MediaPlayer,
    private val media: Map<String, List<Byte>>
) : RecyclerView.Adapter<MapListViewHolder>(), StickyHeaderHandler {
    /**
     * Entries bound before the divider slot; invisible entries are bound after it, and both lists
     * are replaced only through updateContent.
     */
    private var visible: List<MapListEntry> = ArrayList<MapListEntry>()
    private var invisible: List<MapListEntry> = ArrayList<MapListEntry>()
    /**
     * Placeholder objects used only to occupy the fixed rows in getAdapterData; they carry no
     * content of their own.
     */
    private val mapListHeaderEntry = MapListHeaderEntry()
    private val titleEntry = MapListEntry()
    private val queryHeadlineEntry = MapListEntry()
    private val mainHeadlineEntry = MapListEntry()

    /**
     * The header properties below are plain vars, so assigning them does not notify the adapter;
     * rows reflect new values only after the next notify, such as the one in updateContent.
     */
    var mainEntry: MapListEntry? = null
    var mainHeadline: String? = null
    var queryHeadline: String? = null
    var titleBarTitle: String? = null
    var titleBarForeground: Int = 0
    var titleBarBackground: Int = 0
    var titleBarShowNext: Boolean = false
    var titleBarShowBack: Boolean = false
    var titleBarBackActions: List<Action>? = null
    var titleBarNextActions: List<Action>? = null
    var mainActions: List<Pair<String, List<Action>>>? = null
    var titleBarLeftText: String? = null
    var titleBarLeftIcon: String? = null
    var titleBarRightText: String? = null
    var titleBarRightIcon: String? = null
    private var activeAudioGuide: String = ""
    var itemClickListener: ((MapListEntry) -> Unit) = {}

    /**
     * Builds the row list in the same slot order the binding code uses. The divider placeholder is
     * always included here, while getItemCount counts the divider only when invisible entries
     * exist.
     */
    override fun getAdapterData(): List<MapListEntry> {
        val mainEntry = this.mainEntry
        return (if (this.titleBarTitle != null)
            listOf<MapListEntry>(titleEntry)
        else
            emptyList<MapListEntry>())
            .plus(
                if (mainEntry != null) {
                    if (mainHeadline?.isNotEmpty() == true)
                        listOf<MapListEntry>(mainHeadlineEntry, mainEntry)
                    else
                        listOf<MapListEntry>(mainEntry)
                } else
                    emptyList<MapListEntry>())
            .plus(
                if (queryHeadline?.isNotEmpty() == true)
                    listOf<MapListEntry>(queryHeadlineEntry)
                else
                    emptyList<MapListEntry>())
            .plus(visible)
            .plus(mapListHeaderEntry)
            .plus(invisible)
    }

    /**
     * Any change can shift every slot position, so the whole data set is invalidated rather than
     * individual items.
     */
    fun updateContent(newVisible: List<MapListEntry>, newInvisible: List<MapListEntry>) {
        visible = newVisible
        invisible = newInvisible
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapListViewHolder {
        // The cast to NodeActivity throws if the adapter was built with another BaseActivity; the
        // root view serves only as layout parent, since attachToRoot is false.
        val binding = DataBindingUtil.inflate<LayerMapListEntryBinding>(
            activity.layoutInflater,
            R.layout.layer_map_list_entry,
            (activity as NodeActivity).rootView as ViewGroup,
            false
        )

        // Gives the binding a lifecycle owner so bound observable data can update the row while
        // the activity is alive.
        binding.lifecycleOwner = activity

        val v: View = binding.getRoot()
        val drawable = GradientDrawable()
        // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the bottom-right corner gets the larger 40px rounding.
        drawable.cornerRadii = floatArrayOf(8f, 8f, 8f, 8f, 40f, 40f, 8f, 8f)
        drawable.setColor(Color.WHITE)
        v.background = drawable

        return MapListViewHolder(v, binding)
    }

    /**
     * Every row type is bound into the same inflated layout. Each present header slot either
     * handles position 0 and returns or decrements position, so the remainder indexes the visible
     * list, the divider and the invisible list.
     */
    override fun onBindViewHolder(holder: MapListViewHolder, position: Int) {
        var position = position
        val titleBarTitle = this.titleBarTitle

        if (titleBarTitle != null) {
            if (position == 0) {
                holder.bg.setBackgroundColor(titleBarBackground)

                if (holder.title != null) {
                    holder.title!!.setTextColor(titleBarForeground)
                    holder.title!!.text = titleBarTitle
                }

                holder.bg.findViewById<View?>(R.id.back_button)?.visibility =
                    if (this.titleBarShowBack) View.VISIBLE else View.GONE
                holder.bg.findViewById<View?>(R.id.next_button)?.visibility =
                    if (this.titleBarShowNext) View.VISIBLE else View.GONE

                // check for leftText
                if (!this.titleBarLeftText.isNullOrEmpty()) {
                    holder.leftIcon?.visibility = View.VISIBLE
                    holder.leftText?.visibility = View.VISIBLE

                    if (!this.titleBarLeftIcon.isNullOrEmpty()) {
                        // An icon is shown only together with left text; without an icon name the
                        // icon view stays visible but blank.
                        holder.leftIcon?.text = FontAwesomeHelper.getIcon(this.titleBarLeftIcon!!)
                    } else {
                        holder.leftIcon?.text = ""
                    }

                    holder.leftText?.text = this.titleBarLeftText
                } else {
                    holder.leftIcon?.visibility = View.GONE
                    holder.leftText?.visibility = View.GONE
                }

                // check for rightText
                if (!this.titleBarRightText.isNullOrEmpty()) {
                    holder.rightIcon?.visibility = View.VISIBLE
                    holder.rightText?.visibility = View.VISIBLE

                    if (!this.titleBarRightIcon.isNullOrEmpty()) {
                        holder.rightIcon?.text = FontAwesomeHelper.getIcon(this.titleBarRightIcon!!)
                    } else {
                        holder.rightIcon?.text = ""
                    }

                    holder.rightText?.text = this.titleBarRightText
                } else {
                    holder.rightIcon?.visibility = View.GONE
                    holder.rightText?.visibility = View.GONE
                }

                return
            } else {
                position--
            }
        }

        val mainEntry = this.mainEntry

        if (mainEntry != null) {
            if (this.mainHeadline?.isNotEmpty() == true) {
                if (position == 0) {
                    // Headline rows set text only when the holder's background view is a TextView;
                    // otherwise the row is left as inflated.
                    if (holder.bg is TextView) {
                        holder.bg.setText(this.mainHeadline)
                    }
                    return
                } else {
                    position--
                }
            }

            if (position == 0) {
                bindEntry(holder, mainEntry)

                // Buttons from an earlier bind of this recycled holder are cleared before the
                // current actions are added.
                holder.actions?.removeAllViews()

                if (this.mainActions != null) {
                    for (p in this.mainActions!!) {
                        val view = TextView(holder.bg.context)
                        view.text = p.first
                        view.setPadding(0, 15, 0, 15)
                        view.setTextColor(Color.BLACK)
                        view.gravity = Gravity.CENTER

                        val shape = GradientDrawable()
                        shape.cornerRadii = floatArrayOf(50f, 50f, 50f, 50f, 50f, 50f, 50f, 50f)
                        shape.setColor(Color.WHITE)
                        shape.setStroke(4, Color.BLACK)
                        view.background = shape

                        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
                        // With zero width and the label length as weight, buttons share the row in
                        // proportion to their text; labels "OK" and "Cancel" split it 2:6.
                        params.weight = p.first.length.toFloat()
                        params.topMargin = 32
                        params.leftMargin = 16
                        params.rightMargin = 16

                        view.setOnClickListener {
                            (activity.application as? Mos)?.eventsScope?.launch {
                                for (event in p.second) {
                                    val context = EventContext(
                                        event.actionType,
                                        event.param,
                                        event.dynamicParams,
                                        event.leadingDelimiter,
                                        event.trailingDelimiter,
                                        activity,
                                        layer.lifecycleOwner.get(),
                                        layer.mosView,
                                        layer,
                                        null
                                    )
                                    AFEventHandling.handleAction(context)
                                }
                            }
                        }

                        holder.actions?.addView(view, params)
                    }
                }
                return
            } else {
                position--
            }
        }

        if (this.queryHeadline?.isNotEmpty() == true) {
            if (position == 0) {
                if (holder.bg is TextView) {
                    holder.bg.setText(this.queryHeadline)
                }
                return
            } else {
                position--
            }
        }

        // Slot visible.size is the divider and binds nothing. Example: title, headline, main entry
        // and query headline present with 3 visible entries; position 8 becomes 4 after the four
        // decrements, which is past the divider, so invisible[0] is bound.
        val entry: MapListEntry? = if (position < visible.size) {
            visible[position]
        } else if (position > visible.size) {
            invisible[position - 1 - visible.size]
        } else {
            null
        }

        if (entry != null) {
            bindEntry(holder, entry)
        }
    }

    /**
     * Example: a title, a main entry with headline, a query headline, 3 visible and 2 invisible
     * entries give 5 + 1 + 2 + 1 + 1 = 10 rows.
     */
    override fun getItemCount(): Int {
        var count = visible.size + invisible.size
        // the header slots are counted individually, plus the divider slot when hidden entries exist
        if (titleBarTitle != null) count += 1
        if (mainEntry != null) count += if (mainHeadline?.isNotEmpty() == true) 2 else 1
        if (queryHeadline?.isNotEmpty() == true) count += 1
        if (invisible.isNotEmpty()) count += 1
        return count
    }

    /**
     * Returns 2 for the title bar, 4 for the main entry, 1 for the divider and 0 for ordinary
     * entries; headlines get 3, or 5 when they are the very first row.
     */
    override fun getItemViewType(position: Int): Int {
        val rawPosition = position
        var position = position

        if (titleBarTitle != null) {
            if (position == 0) return 2
            position -= 1
        }

        if (mainEntry != null) {
            if (mainHeadline?.isNotEmpty() == true) {
                // A headline is raw row 0 only when no title bar precedes it.
                if (position == 0) return if (rawPosition == 0) 5 else 3
                position -= 1
            }

            if (position == 0) return 4
            position -= 1
        }

        if (queryHeadline?.isNotEmpty() == true) {
            if (position == 0) return if (rawPosition == 0) 5 else 3
            position -= 1
        }

        // Rows after the divider are ordinary entries again and also get type 0.
        return if (position == visible.size) 1 else 0
    }

    /**
     * Fixed rows get distinct negative ids: title -1, query headline -2, main entry -3, main
     * headline -4. Entry rows return their own id, and the divider slot returns 0.
     */
    override fun getItemId(position: Int): Long {
        var position = position

        if (titleBarTitle != null) {
            if (position == 0) return -1
            position -= 1
        }

        if (mainEntry != null) {
            if (mainHeadline?.isNotEmpty() == true) {
                if (position == 0) return -4
                position -= 1
            }

            if (position == 0) return -3
            position -= 1
        }

        if (queryHeadline?.isNotEmpty() == true) {
            if (position == 0) return -2
            position -= 1
        }

        return if (position < visible.size) {
            visible[position].id
        } else if (position > visible.size) {
            invisible[position - 1 - visible.size].id
        } else {
            0L
        }
    }

    private fun bindEntry(holder: MapListViewHolder, entry: MapListEntry) {
        // The icon is chosen on each bind from the entry's current active flag, so flipping active
        // shows only after the row is rebound.
        entry.data.iconBitmap.set(if (entry.active) entry.activeImage else entry.inactiveImage)

        // The listener is copied at bind time, so replacing the adapter's itemClickListener
        // affects only rows bound afterwards.
        entry.data.itemClickListener.set(itemClickListener)

        holder.binding?.data = entry.data
    }

    companion object {
        /**
         * DateFormat treats the Int as milliseconds and GMT keeps the local offset out: 95000
         * gives "1:35 min". Because "m" is minute-of-hour, whole hours drop away, so 3,600,000
         * gives "0:00 min".
         */
        private fun getTime(position: Int): String {
            val formatter = SimpleDateFormat("m:ss", Locale.getDefault())
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"))
            return formatter.format(position) + " min"
        }
    }
}
