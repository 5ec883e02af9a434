/*
 * Shows a calendar layer as a paged RecyclerView of months, set up from a CalendarLayer and filled
 * with dated items. init copies the layer's query settings, date bounds, fonts and colours into
 * the CalendarPageAdapter and wires the adapter's tap callbacks back into this view. It then calls
 * getData, which takes one of two paths that both end in getItemsByDate. That method groups the
 * items by day for the adapter. Taps on a day either run the tapped item's actions or fire the
 * layer's selection event, and both first mark the date as selected.
 */
package de.syreren.views.layer

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.TemplateManager
import de.syreren.adapter.CalendarPageAdapter
import de.syreren.databinding.LayerCalendarViewBinding
import de.syreren.enums.LayerScroll
import de.syreren.events.AFEventHandling
import de.syreren.events.AFEventManager
import de.syreren.layers.Action
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.CalendarLayer
import de.syreren.utils.FormatHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerCalendarViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

class CalendarLayerView : LayerView {
	private val adapter = CalendarPageAdapter()
	private val model = LayerCalendarViewModel()
	override val childModel: LayerCalendarViewModel
		get() = model

	/**
	 * Last layer passed to init; update compares against it so an equal layer is not applied a
	 * second time.
	 */
	private var oldLayer: CalendarLayer? = null
	/**
	 * Set on each read of innerView and stays null until then; the tap handlers pass it to
	 * updateMonthAtPosition.
	 */
	private var mRecyclerView: RecyclerView? = null

	constructor(context: LayerContext, layer: CalendarLayer) : super(context, layer) {
		model.viewAdapter.set(adapter)
		// init runs here and again from update whenever a different CalendarLayer arrives.
		init(layer)
	}

	private fun init(layer: CalendarLayer) {
		val activity = this.activity.get() as MosActivity?

		// query params for selecting items
		items = layer.items
		table = layer.table
		query = layer.query
		queryParams = layer.queryParams
		template = layer.template

		//startDate
		val startDate = Calendar.getInstance()
		// Without a startDate the calendar opens on the current moment.
		if (layer.startDate != null) {
			startDate.time = FormatHelper.stringToDate(layer.startDate)
		}
		//minDate
		if (layer.minDate != null) {
			// minDate and maxDate are only assigned when the layer has them, so an init without
			// them leaves the adapter's existing bounds unchanged.
			adapter.minDate = Calendar.getInstance()
			adapter.minDate?.time = FormatHelper.stringToDate(layer.minDate)
		}
		//maxDate
		if (layer.maxDate != null) {
			adapter.maxDate = Calendar.getInstance()
			adapter.maxDate?.time = FormatHelper.stringToDate(layer.maxDate)
		}


		adapter.firstDayOfWeek = layer.firstDayOfWeek

		// The month title falls back to the full month name followed by a four-digit year, in the
		// device locale.
		adapter.monthFormat = SimpleDateFormat(layer.monthFormat ?: "MMMM yyyy", Locale.getDefault())
		adapter.showMonth = layer.showMonth ?: true
		adapter.font = layer.font
		adapter.monthFont = layer.monthFont
		adapter.monthFontColor = layer.monthFontColor
		adapter.weekDayFont = layer.weekDayFont
		adapter.weekDayFontColor = layer.weekDayFontColor
		adapter.fontSize = layer.fontSize
		adapter.monthFontSize = layer.monthFontSize
		adapter.backgroundColor = SystemHelper.parseColor(activity, layer.backgroundColor, Color.WHITE)
		adapter.darkHighlightColor = SystemHelper.parseColor(activity, layer.darkHighlightColor, Color.BLACK)
		adapter.darkHighlightFontColor = SystemHelper.parseColor(activity, layer.darkHighlightFontColor, Color.WHITE)
		adapter.lightHighlightColor = SystemHelper.parseColor(activity, layer.lightHighlightColor, Color.WHITE)
		adapter.lightHighlightFontColor = SystemHelper.parseColor(activity, layer.lightHighlightFontColor, Color.BLACK)
		adapter.activeMonthBackgroundColor = SystemHelper.parseColor(activity, layer.activeMonthBackgroundColor, Color.WHITE)
		adapter.activeMonthFontColor = SystemHelper.parseColor(activity, layer.activeMonthFontColor, Color.BLACK)
		// Unlike the other colours, these two stay null when the layer gives no value, instead of
		// getting a default colour.
		adapter.inactiveMonthBackgroundColor = layer.inactiveMonthBackgroundColor?.let { SystemHelper.parseColor(activity, it, Color.WHITE) }
		adapter.inactiveMonthFontColor = SystemHelper.parseColor(activity, layer.inactiveMonthFontColor, Color.BLACK)
		adapter.lineColor = layer.lineColor?.let { SystemHelper.parseColor(activity, it, Color.TRANSPARENT) }


		// The adapter reports the tapped date, the tapped item and the index of the page that is
		// showing.
		adapter.fireCalendarAction = { selectedDate, calendarItem, currentPageIndex -> fireCalendarAction(selectedDate, calendarItem, currentPageIndex) }
		selectionEvent = layer.selectionEvent
		// The selection callback exists only when the layer names a selectionEvent; otherwise the
		// adapter gets null.
		adapter.selectionEvent = selectionEvent?.let { event -> { selectedDate, currentPageIndex -> fireSelectionEvent(selectedDate, currentPageIndex) } }


		// Order matters: the month is set before getData, and getData groups static items at once
		// when no query is configured, before updateModels refreshes the pages.
		model.scrollDirection.set(layer.scrollDirection)
		adapter.setCurrentMonth(startDate)
		getData()
		adapter.updateModels()

		oldLayer = layer
	}

	private var items: List<CalendarLayer.CalendarItem>? = null
	private var table: String? = null
	private var query: String? = null
	private var queryParams: List<String>? = null
	private var template: String? = null
	private var selectionEvent: String? = null

	/**
	 * Each read inflates a fresh binding and replaces mRecyclerView; with no activity it returns
	 * an empty View.
	 */
	override val innerView: View get() {
		val activity = this.activity.get() as MosActivity? ?: return View(appContext)
		val binding: LayerCalendarViewBinding = DataBindingUtil.inflate(activity.layoutInflater, R.layout.layer_calendar_view, activity.drawerLayout, false)
		binding.data = model
		binding.lifecycleOwner = activity
		val pagerSnapHelper = PagerSnapHelper()
		val recyclerView: RecyclerView = binding.root as RecyclerView
		pagerSnapHelper.attachToRecyclerView(recyclerView)
		mRecyclerView = recyclerView
		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				// Smallest distance seen so far between a page's centre and the list's centre, and
				// the adapter position where it occurred.
				var plusX = Int.MAX_VALUE
				var position = -1

				// Only adapter positions 0 to 2 are checked, and positions without a bound view
				// holder are skipped.
				if (model.scrollDirection.get() === LayerScroll.vertical) {
					val yCenter = ((recyclerView.measuredHeight + 0.0) / 2).roundToInt()
					for (i in 0..2) {
						val child = recyclerView.findViewHolderForAdapterPosition(i)?.itemView
								?: continue
						val calc = yCenter - ((child.y + child.measuredHeight / 2).roundToInt())
						val match = abs(calc)
						if (match < plusX) {
							plusX = match
							position = i
						}
					}
					// Vertical paging accepts a distance under 2 px. For example, height 1001
					// gives a centre of 501, and a page at y 0 of height 1000 centres at 500, so
					// the distance is 1 and the month updates.
					if (plusX < 2) adapter.updateMonthAtPosition(recyclerView, position)
				} else {
					val xCenter = ((recyclerView.measuredWidth + 0.0) / 2).roundToInt()
					for (i in 0..2) {
						val child = recyclerView.findViewHolderForAdapterPosition(i)?.itemView
								?: continue
						val calc = xCenter - ((child.x + child.measuredWidth / 2).roundToInt())
						val match = abs(calc)
						if (match < plusX) {
							plusX = match
							position = i
						}
					}
					// Horizontal paging needs an exact match: width 1080 gives a centre of 540,
					// and a page at x 0 of width 1080 also centres at 540.
					if (plusX == 0) adapter.updateMonthAtPosition(recyclerView, position)
				}
			}
		})
		// Starts on the middle page of the three positions checked above.
		recyclerView.scrollToPosition(1)

		return binding.root
	}

	override suspend fun update(context: LayerContext, layer: Layer) {
		super.update(context, layer)
		if (layer == oldLayer) return
		if (layer is CalendarLayer) init(layer)
	}

	private var lastLiveData: LiveData<List<JSON>>? = null
	private fun getData() {
		val table = this.table
		val query = this.query
		val queryParams = this.queryParams
		val template = this.template
		// Without all three of table, query and template, the layer's static items are grouped
		// directly.
		if (table == null || query == null || template == null) {
			getItemsByDate()
			return
		}
		val activity = this.activity.get() as MosActivity? ?: return
		// Returns without touching the items when there is no activity or coroutine scope.
		val scope = activity.coroutineScope ?: return
		scope.launch {
			try {
				val queryOptions = queryParams?.toTypedArray()
						?: emptyArray()
				val templateJson = backendService.templateStore?.getTemplate(template)
				val it = backendService.database?.registerLiveData(table, query, queryOptions, this@CalendarLayerView.activity.get() as Activity?)
						as MediatorLiveData<List<JSON>>?

				withContext(Dispatchers.Main) {
					val activity2 = this@CalendarLayerView.activity.get() as MosActivity?
					if (activity2 != null) {
						// Detaches the previous query's LiveData, so only the latest registration
						// updates the items.
						val oldData = lastLiveData
						if (oldData != null) {
							oldData.removeObservers(activity2)
						}
						// Each row goes through the template into a CalendarItem; if the template
						// was not found, every row is dropped and the item list becomes empty.
						it?.observe(activity2, Observer { items ->
							val extractedItems = items
									.mapNotNull { templateJson?.let { template -> CalendarLayer.CalendarItem(JSON(TemplateManager.applyTemplateJson(template, it))) } }
							this@CalendarLayerView.items = extractedItems
							getItemsByDate()
						})
						// Stored even when registration returned null, which replaces the previous
						// reference.
						lastLiveData = it
					}
				}
			} catch (e: Exception) {
				Logger.e(e, "Error during get query data")
				// On failure the current items, static or from an earlier query, are grouped
				// again.
				getItemsByDate()
			}
		}
	}

	private fun getItemsByDate() {
		// Null items give a null map. Items are keyed by their day in Locale.ROOT, so two items on
		// the same day share one key and keep their order in its list.
		adapter.itemsByDate = items?.let {
			it.map { item ->
				val date = FormatHelper.stringToDate(item.date)
				Pair(
						SimpleDateFormat(dayCheckFormat, Locale.ROOT).format(date),
						item
				)
			}.groupBy { it.first }.mapValues { it.value.map { value -> value.second } }
		}
		adapter.notifyDataSetChanged()
	}

	companion object {
		private const val dayCheckFormat = "yyyyMMdd"
	}

	private fun fireCalendarAction(selectedDate: Calendar, calendarItem: CalendarLayer.CalendarItem, currentPageIndex: Int) {
		adapter.selectedDate = selectedDate
		adapter.updateModels()
		// Both tap handlers mark the date, rebuild the models and refresh the month at the
		// reported index plus one before running any event.
		adapter.updateMonthAtPosition(mRecyclerView, currentPageIndex + 1)
		val activity = this.activity.get() as MosActivity? ?: return
		val application = (activity.application as? Mos) ?: return
		application.eventsScope?.launch {
			// An item without actions still triggers handleLayerActions, with an empty list.
			val actions = calendarItem.actions?.map { Action(it.toJSON()) }
					?: emptyList()
			// The context carries the activity, the lifecycle owner, the views, this layer view
			// and the tapped item's JSON.
			val params = EventContext(
				null,
				null,
				null,
				null,
				null,
				activity,
				this@CalendarLayerView.lifecycleOwner.get(),
				this@CalendarLayerView.mosView,
				this@CalendarLayerView,
				activity.getMosViewInstance(),
				null,
				calendarItem.toJSON(),
			)
			AFEventHandling.handleLayerActions(actions, params)
		}
	}

	private fun fireSelectionEvent(selectedDate: Calendar, currentPageIndex: Int) {
		adapter.selectedDate = selectedDate
		adapter.updateModels()
		adapter.updateMonthAtPosition(mRecyclerView, currentPageIndex + 1)
		// Without a selectionEvent the handler stops after updating the selection.
		val selectionEvent = this.selectionEvent ?: return
		val activity = this.activity.get() as MosActivity? ?: return
		val application = (activity.applicationContext as? Mos) ?: return
		application.eventsScope.launch {
			// The month is 1-based and zero-padded. dayOfWeek maps Calendar's numbering so that
			// Monday (2) gives 0 and Sunday (1) gives 6.
			val result = AFEventManager.fireEvent(
					selectionEvent,
					activity,
					this@CalendarLayerView.lifecycleOwner.get(),
					this@CalendarLayerView.mosView,
					null,
					activity.getMosViewInstance(),
					JSON(mapOf(
							"year" to selectedDate.get(Calendar.YEAR),
							"month" to String.format("%02d", selectedDate.get(Calendar.MONTH) + 1),
							"day" to String.format("%02d", selectedDate.get(Calendar.DAY_OF_MONTH)),
							"dayOfWeek" to (selectedDate.get(Calendar.DAY_OF_WEEK) + 5) % 7
					)),
					this@CalendarLayerView
			)
			// Tables reported as changed by the event are passed on to the database listeners.
			AFEventHandling.informDatabaseListeners(application, result.affectedTables)
		}
	}
}
