/*
 * Renders one month as a grid of six rows by seven day cells, each with a day number, an event
 * title or image, a "+N" counter, a circle used for today's highlight and a separate selection
 * view. Callers push state through the setters, and each setter stores its value in an inner field
 * and reruns only the update methods that read it. None of the update methods touch views until
 * retrieveViews has looked them up, and the day-related ones also need a page date. updateCells is
 * the shared walker: it starts at the chosen first weekday on or before the 1st of the page month
 * and hands each cell its date, views and column. updateDayColor sets base visibility and colors,
 * updateDays writes day numbers and the weekday header, and updateItems then paints events, today,
 * selection and click handlers on top.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.R
import de.syreren.layers.subLayer.CalendarLayer
import de.syreren.utils.ImageHelper
import de.syreren.utils.SystemHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * View displaying a specific month of a CalendarLayer.
 */
class LayerCalendarPageView : ConstraintLayout
//---------------------------------------------------------------------------+

{
  // DAY_CHECK_FORMAT builds the keys looked up in innerItemsByDate, and DAY_NAME_FORMAT is what
  // updateCells matches against firstDayOfWeek. PART_ALPHA dims cells outside the page month, but
  // only when no inactive background color is configured.
  companion object {

    private const val DAY_FORMAT: String = "dd"
    private const val DAY_NAME_FORMAT: String = "E"
    private const val DAY_CHECK_FORMAT: String = "yyyyMMdd"
    private const val PART_ALPHA: Float = 0.8f
    private const val FULL_ALPHA: Float = 1f};//end: companion


  //--------------------------------------------------------------------------+
  // inner class
  //
  class CalendarDay(val view: View)
  //------------------------------------------------------------------------+
  {
    /**
     * Each lookup uses !!, so building a CalendarDay from a cell layout that lacks any of these
     * five ids throws a NullPointerException.
     */
    val eventCircle = view.findViewById<ImageView>(R.id.calendar_day_circle) !!
    val eventDay = view.findViewById<TextView>(R.id.calendar_event_day) !!
    val eventTitle = view.findViewById<TextView>(R.id.calendar_event_title) !!
    val eventImage = view.findViewById<ImageView>(R.id.calendar_event_image) !!
    val eventMore = view.findViewById<TextView>(R.id.calendar_event_more) !!
  }


  //--------------------------------------------------------------------------+
  // members
  //
  // this are the cell views which contains the actual calendar information
  private var calendarMonth: TextView? = null
  private var calendarDayContainer: View? = null
  // days and selections are both indexed [row][column] over 6 rows and 7 columns and are filled by
  // retrieveViews; selections may hold null entries, while calendarDays holds the seven weekday
  // header labels in display order.
  private var days: List<List<CalendarDay>>? = null
  private var selections: List<List<View?>>? = null
  private var calendarDays: List<TextView>? = null

  // whether the month title is shown
  private var innerShowMonth: Boolean = false

  // internal item configuration
  private var innerFont: String? = null
  private var innerMonthFont: String? = null
  private var innerMonthFontColor: String? = null
  private var innerWeekDayFont: String? = null
  private var innerWeekDayFontColor: String? = null
  private var innerMonthFontSize: String? = null
  private var innerFontSize: String? = null
  private var innerLineColor: Int? = null
  // The "active" colors apply to cells inside the page month and the "inactive" ones to cells of
  // the neighbouring months.
  private var innerActiveMonthBackgroundColor: Int? = null
  private var innerActiveMonthFontColor: Int? = null
  private var innerInactiveMonthBackgroundColor: Int? = null
  private var innerInactiveMonthFontColor: Int? = null
  private var innerDarkHighlightColor: Int? = null
  private var innerLightHighlightColor: Int? = null
  private var innerDarkHighlightFontColor: Int? = null
  private var innerLightHighlightFontColor: Int? = null
  // Only the month and year of innerPageDate drive the grid; updateCells works on a clone moved to
  // day 1, and updateMonth formats the full date for the title.
  private var innerPageDate: Calendar? = null
  // Keys are eight-digit year-month-day strings in the DAY_CHECK_FORMAT layout; only the first
  // item of a list is drawn and the rest are counted in the "+N" label.
  private var innerItemsByDate: Map<String, List<CalendarLayer.CalendarItem>>? = null
  // The Int passed to both callbacks is 0 for a cell in the page month, 1 for a later month and -1
  // for an earlier month.
  private var innerFireCalendarAction: ((Calendar, CalendarLayer.CalendarItem, Int) -> Unit)? = null
  private var innerMonthFormat: SimpleDateFormat? = null
  private var innerSelectionEvent: ((Calendar, Int) -> Unit)? = null

  // Expected to be a lowercase prefix of a day name such as "mo" or "su", with null read as "mo";
  // it is a plain field, so changing it redraws nothing until setPageDate runs.
  var firstDayOfWeek: String? = null

  // selected date which is highlighted
  private var selectedDateDay: Int? = null
  private var selectedDateYear: Int? = null


  //--------------------------------------------------------------------------+
  // properties
  //

  fun setFont(font: String?)
  //------------------------------------------------------------------------+
  { this.innerFont = font
    this.updateFonts()
  }

  fun setFontSize(fontSize: String?)
  //------------------------------------------------------------------------+
  { this.innerFontSize = fontSize
    this.updateFontSizes()
  }

  fun setMonthFont(monthFont: String?)
  //------------------------------------------------------------------------+
  { this.innerMonthFont = monthFont
    updateMonthFont()
  }

  fun setMonthFontColor(monthFontColor: String?)
  //------------------------------------------------------------------------+
  { this.innerMonthFontColor = monthFontColor
    updateMonthFontColor()
  }

  fun setWeekDayFont(weekDayFont: String?)
  //------------------------------------------------------------------------+
  { this.innerWeekDayFont = weekDayFont
    updateWeekDayFont()
  }

  fun setWeekDayFontColor(weekDayFontColor: String?)
  //------------------------------------------------------------------------+
  { this.innerWeekDayFontColor = weekDayFontColor
    updateWeekDayFontColor()
  }

  fun setMonthFontSize(monthFontSize: String?)
  //------------------------------------------------------------------------+
  { this.innerMonthFontSize = monthFontSize
    updateMonthFontSize()
  }

  fun setDarkHighlightColor(darkHighlightColor: Int?)
  //------------------------------------------------------------------------+
  { this.innerDarkHighlightColor = darkHighlightColor
    updateItems()
  }

  fun setLightHighlightColor(lightHighlightColor: Int?)
  //------------------------------------------------------------------------+
  { this.innerLightHighlightColor = lightHighlightColor
    updateItems()
  }

  fun setDarkHighlightFontColor(darkHighlightFontColor: Int?)
  //------------------------------------------------------------------------+
  { this.innerDarkHighlightFontColor = darkHighlightFontColor
    updateItems()
  }

  fun setLightHighlightFontColor(lightHighlightFontColor: Int?)
  //------------------------------------------------------------------------+
  { this.innerLightHighlightFontColor = lightHighlightFontColor
    updateItems()
  }

  fun setActiveMonthBackgroundColor(activeMonthBackgroundColor: Int?)
  //------------------------------------------------------------------------+
  { this.innerActiveMonthBackgroundColor = activeMonthBackgroundColor
    updateDayColor()
  }

  fun setActiveMonthFontColor(activeMonthFontColor: Int?)
  //------------------------------------------------------------------------+
  { this.innerActiveMonthFontColor = activeMonthFontColor
    updateDayColor()
  }

  fun setInactiveMonthBackgroundColor(inactiveMonthBackgroundColor: Int?)
  //------------------------------------------------------------------------+
  { this.innerInactiveMonthBackgroundColor = inactiveMonthBackgroundColor
    updateDayColor()
  }

  fun setInactiveMonthFontColor(inactiveMonthFontColor: Int?)
  //------------------------------------------------------------------------+
  { this.innerInactiveMonthFontColor = inactiveMonthFontColor
    updateDayColor()
  }

  fun setLineColor(lineColor: Int?)
  //------------------------------------------------------------------------+
  { this.innerLineColor = lineColor
    updateLineColor()
  }

  fun setMonthFormat(monthFormat: SimpleDateFormat?)
  //------------------------------------------------------------------------+
  { this.innerMonthFormat = monthFormat
    updateMonth()
  }

  // A null argument is treated as false, which hides the month title.
  fun setShowMonth(showMonth: Boolean?)
  //------------------------------------------------------------------------+
  { this.innerShowMonth = showMonth == true
    updateMonth()
  }

  // setPageDate is the only setter that reruns updateDays. Order matters here: updateItems must
  // follow updateDayColor because it overwrites the base backgrounds and font colors for cells
  // with events.
  fun setPageDate(pageDate: Calendar)
  //------------------------------------------------------------------------+
  { this.innerPageDate = pageDate
    this.updateDayColor()
    this.updateDays()
    this.updateItems()
    this.updateMonth()
  }

  // updateDayColor runs first so that cells which no longer have events get their base font color
  // back before updateItems repaints backgrounds.
  fun setItemsByDate(itemsByDate: Map<String, List<CalendarLayer.CalendarItem>>?)
  //------------------------------------------------------------------------+
  { this.innerItemsByDate = itemsByDate
    this.updateDayColor()
    this.updateItems()
  }

  // Only the day of the year and the year are kept, so the time of day of the argument has no
  // effect on matching.
  fun setSelectedDate(selectedDate: Calendar?)
  //------------------------------------------------------------------------+
  { if (selectedDate != null)
    { this.selectedDateDay = selectedDate.get(Calendar.DAY_OF_YEAR)
      this.selectedDateYear = selectedDate.get(Calendar.YEAR)
    }

    else
    { this.selectedDateDay = null
      this.selectedDateYear = null
    }

    this.updateItems()
  }

  // Click listeners are attached inside updateItems, so a new callback only reaches the cells
  // after that rerun.
  fun setFireCalendarAction(fireCalendarAction: ((Calendar, CalendarLayer.CalendarItem, Int) -> Unit)?)
  //------------------------------------------------------------------------+
  { this.innerFireCalendarAction = fireCalendarAction
    this.updateItems()
  }

  fun setSelectionEvent(selectionEvent: ((Calendar, Int) -> Unit)?)
  //------------------------------------------------------------------------+
  { this.innerSelectionEvent = selectionEvent
    this.updateItems()
  }

  //--------------------------------------------------------------------------+
  // constructor
  //

  constructor(context: Context)
      : this(context, null)
  //----------------------------------------------------------------------+
  { }

  constructor(context: Context, attrs: AttributeSet?)
      : this(context, attrs, 0)
  //----------------------------------------------------------------------+
  { }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
      : super(context, attrs, defStyleAttr)
  //----------------------------------------------------------------------+
  { }


  //--------------------------------------------------------------------------+
  // methods
  //

  fun retrieveViews()
  //------------------------------------------------------------------------+
  { if (this.calendarMonth != null)
    { return
    }

    // The last header label, the last day cell and the last selection cell are probed first. If
    // any is absent, the method returns without setting calendarMonth, so a later call tries
    // again.
    val calendarDay7 = this.findViewById<TextView>(R.id.calendar_day_7)
    val day5x6 = this.findViewById<View>(R.id.day_56)
    val selectedDay5x6 = this.findViewById<View>(R.id.selected_56)

    if (calendarDay7 == null || day5x6 == null || selectedDay5x6 == null)
    { return
    }

    this.calendarMonth = this.findViewById(R.id.calendar_month)
    this.calendarDayContainer = this.findViewById(R.id.calendar_day_container)

    this.calendarDays = listOf(
      this.findViewById(R.id.calendar_day_1),
      this.findViewById(R.id.calendar_day_2),
      this.findViewById(R.id.calendar_day_3),
      this.findViewById(R.id.calendar_day_4),
      this.findViewById(R.id.calendar_day_5),
      this.findViewById(R.id.calendar_day_6),
      calendarDay7
    )

    // Resource names are built by concatenating row and column, for example row 2, column 3 gives
    // "day_23". Each day cell must exist because of the !! on the lookup.
    this.days = (0..5).map { x ->
      (0..6).map { y ->
        val r = this.context.resources
        val name = "day_" + x + y
        val id = r.getIdentifier(name, "id", this.context.applicationContext?.packageName)
        CalendarDay(this.findViewById<View>(id) !!)
      }
    }

    // Unlike days, a missing selection id leaves a null entry here, and updateCells stops at the
    // first null it meets.
    this.selections = (0..5).map { x ->
      (0..6).map { y ->
        val r = this.context.resources
        val name = "selected_" + x + y
        val id = r.getIdentifier(name, "id", this.context.applicationContext?.packageName)
        this.findViewById<View>(id)
      }
    }

    // "late" initialize
    this.updateFonts()
    // These calls only reapply styling stored before the views existed. Month text, day numbers,
    // cell colors and event items are not refreshed here, so a setter such as setPageDate must run
    // afterwards to fill the grid.
    this.updateMonthFont()
    this.updateMonthFontColor()
    this.updateWeekDayFont()
    this.updateWeekDayFontColor()
    this.updateFontSizes()
    this.updateMonthFontSize()
    this.updateLineColor()
  }

  // The method returns without changes when the application context is not Mos or when the backend
  // service, typeface manager or grid is missing.
  private fun updateFonts()
  //------------------------------------------------------------------------+
  { val mos = this.context.applicationContext as? Mos ?: return

    val backendService = mos.backendService ?: return
    val typefaceManager = backendService.typefaceManager ?: return
    val days = this.days ?: return

    days.forEach { d ->
      d.forEach { d2 ->
        typefaceManager.setTypeface(d2.eventTitle, this.innerFont)
      }
    }
  }

  // Applies innerFontSize to every cell's event title through the app's systemHelper, under the
  // same silent-return conditions as updateFonts.
  private fun updateFontSizes()
  //------------------------------------------------------------------------+
  { val mos = this.context.applicationContext as? Mos ?: return

    val systemHelper = mos.systemHelper ?: return
    val days = this.days ?: return

    days.forEach { d ->
      d.forEach { d2 ->
        systemHelper.setFontSize(d2.eventTitle, this.innerFontSize)
      }
    }
  }

  private fun updateMonthFont()
  //------------------------------------------------------------------------+
  { val mos = this.context.applicationContext as? Mos ?: return

    val backendService = mos.backendService ?: return
    val typefaceManager = backendService.typefaceManager ?: return
    val calendarMonth = this.calendarMonth ?: return
    typefaceManager.setTypeface(calendarMonth, this.innerMonthFont)
  }

  // Color.GRAY is passed as the default color for parseColor.
  private fun updateMonthFontColor()
  //------------------------------------------------------------------------+
  { this.calendarMonth?.setTextColor(SystemHelper.parseColor(this.context, this.innerMonthFontColor, Color.GRAY))
  }

  private fun updateWeekDayFont()
  //------------------------------------------------------------------------+
  { val mos = this.context.applicationContext as? Mos ?: return

    val backendService = mos.backendService ?: return
    val typefaceManager = backendService.typefaceManager ?: return

    this.calendarDays?.forEach { v ->
      typefaceManager.setTypeface(v, this.innerWeekDayFont)
    }
  }

  // The same innerWeekDayFontColor is applied to all seven header labels, with Color.GRAY passed
  // as the default.
  private fun updateWeekDayFontColor()
  //------------------------------------------------------------------------+
  { this.calendarDays?.forEach {
      v -> v.setTextColor(SystemHelper.parseColor(this.context, this.innerWeekDayFontColor, Color.GRAY))
    }
  }

  private fun updateMonthFontSize()
  //------------------------------------------------------------------------+
  { val mos = this.context.applicationContext as? Mos ?: return

    val systemHelper = mos.systemHelper ?: return
    val calendarMonth = this.calendarMonth ?: return
    systemHelper.setFontSize(calendarMonth, this.innerMonthFontSize)
  }

  // A null innerLineColor leaves the container's current background untouched rather than clearing
  // it.
  private fun updateLineColor()
  //------------------------------------------------------------------------+
  { val calendarDayContainer = this.calendarDayContainer ?: return

    if (this.innerLineColor != null)
    { calendarDayContainer.setBackgroundColor(this.innerLineColor !!)
    }
  }

  // When innerMonthFormat is null, the visible title gets null text.
  private fun updateMonth()
  //------------------------------------------------------------------------+
  { val pageDate = this.innerPageDate?.time ?: return

    if (this.innerShowMonth)
    { this.calendarMonth?.visibility = View.VISIBLE
      this.calendarMonth?.text = this.innerMonthFormat?.format(pageDate)
    }

    else
    { this.calendarMonth?.visibility = View.GONE
    }
  }

  // Decides per cell whether it is shown and sets its base background, alpha and day-number color.
  // Selection visibility is only ever set to GONE here; showing it is left to updateItems.
  private fun updateDayColor()
  //------------------------------------------------------------------------+
  { val pageDate = this.innerPageDate ?: return

    val pageMonth = pageDate.get(Calendar.MONTH)
    val pageYear = pageDate.get(Calendar.YEAR)
    var hideWeek = false

    this.updateCells { calendarCellDate, dayView, selectionView, pos ->
      val month = calendarCellDate.get(Calendar.MONTH)
      val year = calendarCellDate.get(Calendar.YEAR)
      // Earlier months are never hidden, so leading days of the previous month stay visible. For a
      // March page, a February cell gives false, an April cell gives true, and a January cell of
      // the next year gives true through the year check.
      val hide = when {
        month == pageMonth -> false
        year > pageYear -> true
        year == pageYear && month > pageMonth -> true
        else -> false
      }

      // Column 0 decides for the whole row. A row that begins in the page month stays fully
      // visible even when it runs into the next month, while a row that begins in the next month
      // is hidden entirely.
      if (pos == 0)
      { hideWeek = hide
      }

      if (hideWeek)
      { dayView.view.visibility = View.GONE
        selectionView.visibility = View.GONE
      }

      else
      { dayView.view.visibility = View.VISIBLE

        // These defaults are used whenever the matching active or inactive color is null.
        var background = Color.WHITE
        var color = Color.BLACK
        var alpha = FULL_ALPHA

        if (month == pageMonth)
        { this.innerActiveMonthBackgroundColor?.let{ v -> background = v }
          this.innerActiveMonthFontColor?.let{ v -> color = v }
        }

        else
        { this.innerInactiveMonthBackgroundColor?.let {
            v ->
            background = v
          }

          // Without a configured inactive background, neighbouring-month cells keep the white
          // default and are dimmed to PART_ALPHA instead.
          if (this.innerInactiveMonthBackgroundColor == null)
          { alpha = PART_ALPHA
          }

          this.innerInactiveMonthFontColor?.let {
            v ->
            color = v
          }
        }

        dayView.view.setBackgroundColor(background)
        dayView.view.alpha = alpha
        dayView.eventDay.setTextColor(color)
      }

    }

  }

  // Fills the header labels from position pos up to 7, wrapping from "su" to "mo". Starting with
  // (1, "su") writes Sunday's string to label 1 and Saturday's to label 7, and the call for
  // position 8 stops the recursion.
  private fun setWeekDay(pos: Int, day: String)
  //------------------------------------------------------------------------+
  { if (pos > 7)
    { return
    }

    // The call for the next position is made before this label's text is set. An unrecognised day
    // string returns at once, so neither its label nor any later label is written.
    val text = when(day)
    { "mo" -> { this.setWeekDay(pos + 1, "tu"); this.resources.getString(R.string.mo) }
      "tu" -> { this.setWeekDay(pos + 1, "we"); this.resources.getString(R.string.tu) }
      "we" -> { this.setWeekDay(pos + 1, "th"); this.resources.getString(R.string.we) }
      "th" -> { this.setWeekDay(pos + 1, "fr"); this.resources.getString(R.string.th) }
      "fr" -> { this.setWeekDay(pos + 1, "sa"); this.resources.getString(R.string.fr) }
      "sa" -> { this.setWeekDay(pos + 1, "su"); this.resources.getString(R.string.sa) }
      "su" -> { this.setWeekDay(pos + 1, "mo"); this.resources.getString(R.string.su) }
      else -> return
    }

    // Positions are 1-based while calendarDays is 0-based.
    this.calendarDays?.getOrNull(pos - 1)?.text = text
  }

  // Writes the two-digit day of the month, for example "05", into every cell, then rebuilds the
  // weekday header from firstDayOfWeek.
  private fun updateDays()
  //------------------------------------------------------------------------+
  { this.updateCells { calendarCellDate, dayView, _, _ ->
      dayView.eventDay.text = SimpleDateFormat(DAY_FORMAT, Locale.ROOT).format(calendarCellDate.time)
    }

    this.setWeekDay(1, this.firstDayOfWeek ?: "mo")
  }

  // Paints event data on each cell. Cells with events take the first item's color, image or text
  // and forward clicks to innerFireCalendarAction; empty cells show the base background and
  // forward clicks to innerSelectionEvent, if one is set.
  private fun updateItems()
  //------------------------------------------------------------------------+
  { var l = this.innerItemsByDate
    var pageDate = this.innerPageDate ?: return

    var pageMonth = pageDate.get(Calendar.MONTH)
    var pageYear = pageDate.get(Calendar.YEAR)

    // Unlike the font helpers, this method reads systemHelper from the view's own context cast to
    // BaseActivity, and it draws nothing when that cast fails.
    val context = this.context as? BaseActivity ?: return
    val systemHelper = context.systemHelper ?: return

    this.updateCells { calendarCellDate, dayView, selectionView, pos ->
      val month = calendarCellDate.get(Calendar.MONTH)
      val year = calendarCellDate.get(Calendar.YEAR)

      // c marks a cell in the page month, and d marks a cell in a later month; when both are
      // false, the cell belongs to an earlier month.
      val c = month == pageMonth
      val d = !c && (year > pageYear || (year == pageYear && month > pageMonth))
      var defaultBackground = if (c) this.innerActiveMonthBackgroundColor
        else this.innerInactiveMonthBackgroundColor

      defaultBackground = defaultBackground ?: Color.WHITE

      // The key is built with Locale.ROOT so that it does not depend on the device locale.
      val key = SimpleDateFormat(DAY_CHECK_FORMAT, Locale.ROOT).format(calendarCellDate.time)
      val items = l?.get(key)

      if (!items.isNullOrEmpty())
      { val item = items[0]

        // The item's color replaces the cell background, and the default background is passed as
        // the fallback for parseColor.
        val background = SystemHelper.parseColor(context, item.color, defaultBackground)

        // The selection marker is tinted with the same color as the event background.
        if (this.isSelectedDate(calendarCellDate))
        { selectionView.background?.setTint(background)
          selectionView.visibility = View.VISIBLE
        }

        else
        { selectionView.visibility = View.GONE
        }

        dayView.view.setBackgroundColor(background)

        // Without a fontColor, the day-number color from updateDayColor is kept, and the title and
        // "+N" colors are left unchanged.
        item.fontColor?.let {
          v ->
          val color = SystemHelper.parseColor(context, v, Color.BLACK)
          dayView.eventDay.setTextColor(color)
          dayView.eventTitle.setTextColor(color)
          dayView.eventMore.setTextColor(color)
        }

        // The today highlight is applied only in this branch, so it appears only on cells that
        // have events. The HSV value component (index 2, range 0 to 1) measures brightness: above
        // 0.5 the background counts as light and gets the dark highlight.
        if (DateUtils.isToday(calendarCellDate.time.time))
        { val length = 3
          val hsv = FloatArray(length)

          // check brightness of background
          Color.colorToHSV(background, hsv)

          // if background is light use dark highlight color
          if (hsv[length - 1] > 0.5) {
            dayView.eventDay.setTextColor(this.innerDarkHighlightFontColor ?: Color.WHITE)
            dayView.eventCircle.background?.setTint(this.innerDarkHighlightColor ?: Color.BLACK)
          }

          else
          { dayView.eventDay.setTextColor(this.innerLightHighlightFontColor ?: Color.BLACK)
            dayView.eventCircle.background?.setTint(this.innerLightHighlightColor ?: Color.WHITE)
          }
        }

        // updateCells reuses and advances one Calendar, so the listener keeps its own copy;
        // without it, every click would report the date after the last cell.
        val copyDate = calendarCellDate.clone() as Calendar

        dayView.view.setOnClickListener {
          this.innerFireCalendarAction?.invoke(
            copyDate,
            item,
            when
            { c -> 0
              d -> 1
              else -> -1
            })
        }

        val image = item.image

        // Only one of image or title is shown. A blank or null image falls back to the item's
        // text, and the drawable is cleared so a previous image does not remain.
        if (!image.isNullOrBlank())
        { dayView.eventImage.visibility = View.VISIBLE
          dayView.eventTitle.visibility = View.GONE
          ImageHelper.setImage(
            dayView.eventImage,
            image,
            context,
            systemHelper,
            item.imageCruncherConfig,
            item.fallback)
        }

        else
        { dayView.eventImage.setImageDrawable(null)
          dayView.eventImage.visibility = View.GONE
          dayView.eventTitle.visibility = View.VISIBLE
          dayView.eventTitle.text = item.text
        }

        // The counter shows the items beyond the first, so a day with 3 items shows "+2".
        if (items.size > 1)
        { dayView.eventMore.visibility = View.VISIBLE
          dayView.eventMore.text = "+" + (items.size - 1)
        }

        else
        { dayView.eventMore.visibility = View.GONE
        }
      }

      else
      { dayView.eventImage.setImageDrawable(null)
        // Empty cells always hide the image, title and counter, whatever a previous update drew.
        dayView.eventImage.visibility = View.GONE

        if (this.isSelectedDate(calendarCellDate))
        { val length = 3
          val hsl = FloatArray(length)

          ColorUtils.colorToHSL(defaultBackground, hsl)

          // The selection tint is the complement of the background: the hue turns by 180 degrees
          // and the lightness is inverted. A white background (lightness 1) becomes black, and a
          // hue of 30 becomes 210.
          hsl[0] = (hsl[0] + 180) % 360
          hsl[2] = 1f - hsl[2]

          selectionView.background?.setTint(ColorUtils.HSLToColor(hsl))
          selectionView.visibility = View.VISIBLE
        }

        else
        { selectionView.visibility = View.GONE
        }

        dayView.view.setBackgroundColor(defaultBackground)

        dayView.eventTitle.visibility = View.GONE
        dayView.eventMore.visibility = View.GONE

        // Without a selection callback the listener is set to null, so a handler from an earlier
        // update does not stay on the cell.
        this.innerSelectionEvent?.let {
          se ->
          val copyDate = calendarCellDate.clone() as Calendar

          dayView.view.setOnClickListener {
            se.invoke(copyDate, when
              { c -> 0
                d -> 1
                else -> -1
              }
            )
          }
        } ?:
        run {
          dayView.view.setOnClickListener(null)
        }
      }
    }
  }

  // Dates are compared by day of the year and year, so two Calendars on the same day match
  // regardless of time of day.
  internal fun isSelectedDate(date: Calendar): Boolean
  //------------------------------------------------------------------------+
  { return  (this.selectedDateYear != null &&
            this.selectedDateDay != null &&
            date.get(Calendar.DAY_OF_YEAR) == this.selectedDateDay &&
            date.get(Calendar.YEAR) == this.selectedDateYear)
  }

  // Walks all 42 cells row by row, passing the cell date, its views and its column index (0 to 6)
  // to updater.
  private fun updateCells(updater: (Calendar, CalendarDay, View, Int) -> (Unit))
  //------------------------------------------------------------------------+
  { val pageDate = this.innerPageDate ?: return

    // The page date is cloned so that its own day and time are not changed by the walk.
    val calendarCellDate = pageDate.clone() as Calendar
    calendarCellDate.set(Calendar.DATE, 1)
    // With firstDayOfWeek "mo" and a month whose 1st is a Thursday, the loop below steps back
    // three days to that Monday, which becomes row 0, column 0.
    var cellDate = SimpleDateFormat(DAY_NAME_FORMAT, Locale.ROOT).format(calendarCellDate.time)

    // get first start day of week
    while (!cellDate.lowercase().startsWith(this.firstDayOfWeek ?: "mo"))
    { calendarCellDate.add(Calendar.DATE, - 1)
      cellDate = SimpleDateFormat(DAY_NAME_FORMAT, Locale.ROOT).format(calendarCellDate.time)
    }

    (0 until 6).forEach { w ->
      val days = this.days?.getOrNull(w) ?: return
      // A return inside these inline forEach lambdas exits updateCells itself, so a missing row or
      // cell skips every cell after it.
      val selections = this.selections?.getOrNull(w) ?: return

      (0 until 7).forEach { d ->
        val dayView = days.getOrNull(d) ?: return
        val selectionView = selections.getOrNull(d) ?: return

        // The same mutable Calendar is passed on every call and advanced afterwards; an updater
        // that keeps it beyond the call must clone it.
        updater(calendarCellDate, dayView, selectionView, d)
        calendarCellDate.add(Calendar.DATE, 1)
      }
    }
  }//end: updateCells


}//end: class LayerCalendarPageView

//----------------------------------------------------------------------------+
//end: LayerCalendarPageView.kt
//----------------------------------------------------------------------------+
