/*
 * A RecyclerView adapter that shows a sliding window of calendar months. Page 0 is the month
 * before the current month, page 1 is the current month and page 2 is the month after. Styling
 * fields and callbacks set on the adapter are copied into each page's view model when it is bound,
 * and updateModels pushes later changes into the models remembered per position. When an edge page
 * is reached, updateMonthAtPosition shifts the current month by one and jumps back to page 1, so
 * the window recenters. If minDate and maxDate fall in the same month, only one page exists.
 */
package de.syreren.adapter

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import de.syreren.R
import de.syreren.TypefaceManager
import de.syreren.databinding.LayerCalendarPageBinding
import de.syreren.layers.subLayer.CalendarLayer
import de.syreren.utils.SystemHelper
import de.syreren.views.layer.views.LayerCalendarPageView
import de.syreren.views.layer.views.LayerCalendarPageViewModel
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar

class CalendarPageAdapter: RecyclerView.Adapter<CalendarPageAdapter.CalendarPageViewHolder>() {

    class CalendarPageViewHolder(view: View,
                                 val model: LayerCalendarPageViewModel) : RecyclerView.ViewHolder(view)

    var firstDayOfWeek: String? = null
    var font: String? = null
    var fontSize: String? = null
    var monthFont: String? = null
    var monthFontColor: String? = null
    var monthFontSize: String? = null
    var typefaceManager: TypefaceManager? = null
    var systemHelper: SystemHelper? = null
    var weekDayFont: String? = null
    var weekDayFontColor: String? = null
    var backgroundColor: Int? = null
    var darkHighlightColor: Int? = null
    var darkHighlightFontColor: Int? = null
    var lightHighlightColor: Int? = null
    var lightHighlightFontColor: Int? = null
    var activeMonthBackgroundColor: Int? = null
	var activeMonthFontColor: Int? = null
	var inactiveMonthBackgroundColor: Int? = null
	var inactiveMonthFontColor: Int? = null
	var lineColor: Int? = null
    var selectedDate: Calendar? = null
    private var currentMonth: Calendar? = null
    /**
     * Month index counted from year zero, year * 12 + month; March 2024 (MONTH = 2) gives 24290.
     */
    private var currentYM = 0
    var showMonth = false
    var monthFormat: SimpleDateFormat? = null
    var maxDate: Calendar? = null
    var minDate: Calendar? = null
    var fireCalendarAction: ((Calendar, CalendarLayer.CalendarItem, Int) -> Unit)? = null
    var selectionEvent: ((Calendar, Int) -> Unit)? = null
    var itemsByDate: Map<String, List<CalendarLayer.CalendarItem>>? = null

    private var firstModel: LayerCalendarPageViewModel? = null
    private var secondModel: LayerCalendarPageViewModel? = null
    private var thirdModel: LayerCalendarPageViewModel? = null

    /**
     * Must be called before pages bind, otherwise updateMonth returns early and pages get no date;
     * it also moves the ids reported by getItemId.
     */
    fun setCurrentMonth(currentMonth: Calendar) {
        this.currentMonth = currentMonth
        this.currentYM = currentMonth.get(Calendar.YEAR) * 12 + currentMonth.get(Calendar.MONTH)
    }

    init {
        // Ids come from getItemId, so each page's id follows the month it shows rather than its
        // position.
        setHasStableIds(true)
    }

    /**
     * Position 0 maps to currentYM - 1, so with currentYM 24290 positions 0 to 2 give ids 24289 to
     * 24291.
     */
    override fun getItemId(position: Int): Long {
        return (((this.currentYM - 1) + position).toLong())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarPageViewHolder {
        val model = LayerCalendarPageViewModel()
        var view: View? = null

        // Binding happens only when the context is an AppCompatActivity; otherwise the holder gets
        // an empty plain View, while its model is still filled on bind.
        val activity = parent.context as? AppCompatActivity
        if (activity != null) {
            val binding: LayerCalendarPageBinding =
                DataBindingUtil.inflate(activity.layoutInflater,
                    R.layout.layer_calendar_page,
                    parent,
                    false)
            binding.data = model
            (binding.root as? LayerCalendarPageView)?.retrieveViews()
            view = binding.root

        }

        if (view == null) {
            view = View(parent.context)
        }

        return CalendarPageViewHolder(view, model)
    }

    override fun getItemCount(): Int {
        // Without both limits the window always has three pages; a minDate later than maxDate also
        // yields three.
        val min = this.minDate ?: return 3
        val max = this.maxDate ?: return 3

        if (max.get(Calendar.YEAR) == min.get(Calendar.YEAR) && max.get(Calendar.MONTH) == min.get(Calendar.MONTH)) {
            return 1
        } else {
            return 3
        }
    }

    override fun onBindViewHolder(holder: CalendarPageViewHolder, position: Int) {
        when (position) {
            // Each slot keeps the last model bound at that position, so updateModels can restyle
            // visible pages without rebinding.
            0 -> this.firstModel = holder.model
            1 -> this.secondModel = holder.model
            2 -> this.thirdModel = holder.model
        }

        this.updateDefaultModelFields(holder.model)
        this.updateMonth(holder.model, position)
    }

    fun updateModels() {
        this.firstModel?.let { this.updateDefaultModelFields(it) }
        this.secondModel?.let { this.updateDefaultModelFields(it) }
        this.thirdModel?.let { this.updateDefaultModelFields(it) }
    }

    private fun updateDefaultModelFields(model: LayerCalendarPageViewModel) {
        model.firstDayOfWeek.set(this.firstDayOfWeek)
        model.font.set(this.font)
        model.monthFont.set(this.monthFont)
        model.monthFontColor.set(this.monthFontColor)
        model.weekDayFont.set(this.weekDayFont)
        model.weekDayFontColor.set(this.weekDayFontColor)
        model.fontSize.set(this.fontSize)
        model.monthFontSize.set(this.monthFontSize)
        model.backgroundColor.set(this.backgroundColor)
        model.darkHighlightColor.set(this.darkHighlightColor)
        model.darkHighlightFontColor.set(this.darkHighlightFontColor)
        model.lightHighlightColor.set(this.lightHighlightColor)
        model.lightHighlightFontColor.set(this.lightHighlightFontColor)
        model.activeMonthBackgroundColor.set(this.activeMonthBackgroundColor)
		model.activeMonthFontColor.set(this.activeMonthFontColor)
		model.inactiveMonthBackgroundColor.set(this.inactiveMonthBackgroundColor)
		model.inactiveMonthFontColor.set(this.inactiveMonthFontColor)
		model.lineColor.set(this.lineColor)
        model.itemsByDate.set(this.itemsByDate)
        model.selectedDate.set(this.selectedDate)
        model.monthFormat.set(this.monthFormat)
        model.showMonth.set(this.showMonth)
        // The callback is held weakly and looked up on each call; once it has been collected,
        // calls do nothing. The reference captures the function set at this moment, and later
        // assignments reach a page only after it is bound again or updateModels runs.
        val reference = WeakReference(this.fireCalendarAction)
        model.fireCalendarAction.set { date, item, type ->
            reference.get()?.invoke(date, item, type)

        }
        model.selectionEvent.set(this.selectionEvent)
    }

    private fun updateMonth(model: LayerCalendarPageViewModel, position: Int) {
        // Works on a clone so that shifting the page month leaves currentMonth untouched.
        var month = this.currentMonth?.clone() as? Calendar ?: return
        // With a single page, position 0 shows the current month unshifted.
        if (itemCount > 1) {
            when (position) {
                0 -> month.add(Calendar.MONTH, -1)
                2 -> month.add(Calendar.MONTH, 1)
            }
        }

        model.pageDate.set(month)
    }

    /**
     * Checked against the already shifted month. With min March 2024 and current May, the new
     * month April passes. From April, March fails, so March stays on page 0 and never becomes the
     * current month.
     */
    private fun hasMonthBefore(current: Calendar): Boolean {
        val min = this.minDate ?: return true

        if (min.get(Calendar.YEAR) < current.get(Calendar.YEAR)) return true
        if (min.get(Calendar.YEAR) == current.get(Calendar.YEAR) && min.get(Calendar.MONTH) < current.get(Calendar.MONTH)) return true

        return false
    }

    /**
     * Mirrors hasMonthBefore: true without maxDate, or when maxDate's month is strictly later than
     * the given month.
     */
    private fun hasMonthAfter(current: Calendar): Boolean {
        val max = this.maxDate ?: return true

        if (max.get(Calendar.YEAR) > current.get(Calendar.YEAR)) return true
        if (max.get(Calendar.YEAR) == current.get(Calendar.YEAR) && max.get(Calendar.MONTH) > current.get(Calendar.MONTH)) return true

        return false
    }

    /**
     * Position 1 and any other position leave the window unchanged; with fewer than three pages
     * nothing shifts.
     */
    fun updateMonthAtPosition(recyclerView: RecyclerView?, position: Int) {
        val month = this.currentMonth?.clone() as? Calendar ?: return

        if (itemCount < 3) return
        when (position) {
            0 -> {
                month.add(Calendar.MONTH, -1)
                if (hasMonthBefore(month)) {
                    this.setCurrentMonth(month)
                    // After the current month moves, page 1 now holds the month that was just
                    // reached, so the window is centered on it again.
                    recyclerView?.scrollToPosition(1)
                }
            }
            2 -> {
                month.add(Calendar.MONTH, 1)
                if (hasMonthAfter(month)) {
                    this.setCurrentMonth(month)
                    recyclerView?.scrollToPosition(1)
                }
            }
        }

    }

}
