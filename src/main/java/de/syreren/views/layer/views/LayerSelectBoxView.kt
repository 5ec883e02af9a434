/*
 * Shows a drop-down choice. values fill the spinner's adapter with their display texts, index
 * picks the entry that the text view shows, and the spinner's selection listener turns a user's
 * pick into a dataCallback call with the picked value. A flag set on touch-up or on a tap on the
 * box separates user picks from selections that setSelection makes, which fire the same listener.
 * initViews installs these listeners and must be called once the children exist. The style
 * properties format the text view as they are set.
 */
package de.syreren.views.layer.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.R
import de.syreren.enums.ScaleType
import de.syreren.layers.Value
import de.syreren.utils.StyleHelper

/**
 * Root of layer_selectbox: the text shows the display of the selected value, the spinner holds
 * the choices and the arrow marks the box as a select box. A tap anywhere opens the choices. Only
 * a choice the user makes reaches dataCallback; selections set through index do not.
 */
class LayerSelectBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Looked up on each access, so these are null until the layout's children exist; every use
     * tolerates null.
     */
    private val spinner: Spinner? get() = findViewById(R.id.spinner)
    private val text: TextView? get() = findViewById(R.id.text)
    private val arrow: ImageView? get() = findViewById(R.id.arrow)

    // Set by a touch or tap, so only the selection that follows counts as the user's.
    private var userSelecting = false

    /**
     * Its userChanged is set when the user picks a different entry.
     */
    var state: LayerSelectBoxViewModel.State? = null
    var dataCallback: ((String) -> Unit)? = null

    var fontColor: Int? = null
        set(value) {
            field = value
            value?.let { text?.setTextColor(it) }
        }

    var font: String? = null
        set(value) {
            field = value
            value ?: return
            (context.applicationContext as? Mos)?.backendService?.typefaceManager?.setTypeface(text, value)
        }

    var fontSize: String? = null
        set(value) {
            field = value
            value ?: return
            (context as? BaseActivity)?.systemHelper?.setFontSize(text, value)
        }

    var scaleType: ScaleType? = null
        set(value) {
            field = value
            val textView = text ?: return
            value?.let { StyleHelper.setTextAlignment(textView, it) }
        }

    var lineBreakInfo: LayerSelectBoxViewModel.LineBreakInfo? = null
        set(value) {
            field = value
            value?.let { StyleHelper.setLineBreakMode(text, it.lineBreakMode, it.maxLines) }
        }

    /** Only false hides the arrow. */
    var arrowIndicator: Boolean? = null
        set(value) {
            field = value
            arrow?.visibility = if (value == false) View.GONE else View.VISIBLE
        }

    var values: List<Value>? = null
        set(value) {
            field = value
            // A value without display shows as an empty string; index is applied again so the text
            // matches the new list.
            spinner?.adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                value?.map { it.display ?: "" } ?: emptyList()
            )
            applyIndex()
        }

    var index: Int? = null
        set(value) {
            field = value
            applyIndex()
        }

    @SuppressLint("ClickableViewAccessibility")
    fun initViews() {
        // Returning false lets the spinner handle the touch itself and open its list.
        spinner?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) userSelecting = true
            false
        }
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (!userSelecting) return
                userSelecting = false
                val value = values?.getOrNull(position) ?: return
                text?.text = value.display
                // Picking the entry already at index updates the text but sends nothing.
                if (position == index) return
                // The index setter runs applyIndex, which sees the spinner already at this
                // position and does not select it again.
                index = position
                state?.userChanged = true
                dataCallback?.invoke(value.value ?: "")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        setOnClickListener {
            userSelecting = true
            spinner?.performClick()
        }
    }

    /**
     * An unset index, missing values or an index past the end leave the text and spinner as they
     * are; for three values, index 5 changes nothing.
     */
    private fun applyIndex() {
        val position = index ?: return
        val value = values?.getOrNull(position) ?: return
        text?.text = value.display
        spinner?.let {
            // The selection that follows comes from code, and with userSelecting false the
            // listener ignores it.
            if (it.selectedItemPosition != position) it.setSelection(position)
        }
    }
}
