/*
 * A horizontal radio group that shows one button per Value and reports the user's choice through
 * dataCallback. The styling setters restyle buttons that already exist. The values setter builds
 * the buttons and applies whatever styling is already set, so styling looks the same whichever is
 * assigned first. The technical flag lets value check a button from code without invoking
 * dataCallback. Every setter ignores null, so a property cannot be reset to null once set.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.enums.ScaleType
import de.syreren.layers.Value
import de.syreren.utils.StyleHelper

class LayerSegmentedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {
    init {
        orientation = RadioGroup.HORIZONTAL
    }

    var fontColorStates: ColorStateList? = null
        set(value) {
            if(value == null)
                return

            field = value

            for(index in 0 until childCount) {
                val v = getChildAt(index)
                (v as? RadioButton)?.setTextColor(fontColorStates)
            }
        }

    var font: String? = null
        set(value) {
            if (value == null)
                return

            field = value

            // If the application is not a Mos or has no backend service, the font is stored but
            // not applied.
            val mos = context.applicationContext as? Mos ?: return
            val backendService = mos.backendService ?: return

            for(index in 0 until childCount) {
                val v = getChildAt(index)
                (v as? RadioButton)?.let {
                    backendService.typefaceManager?.setTypeface(it, value)
                }
            }
        }

    var fontSize: String? = null
        set(value) {
            if(value == null)
                return

            field = value

            val systemHelper = (context as? BaseActivity)?.systemHelper ?: return

            for(index in 0 until childCount) {
                val v = getChildAt(index)
                (v as? RadioButton)?.let {
                    systemHelper.setFontSize(it, value)
                }
            }
        }

    var scaleType: ScaleType? = null
        set(value) {
            if (value == null)
                return

            field = value

            for(index in 0 until childCount) {
                val v = getChildAt(index)
                (v as? RadioButton)?.let {
                    StyleHelper.setTextAlignment(it, value)
                }
            }
        }

    private var technical = false

    var value: String? = null
        set(standardValue) {
            if (standardValue == null)
                return

            field = standardValue

            // Child i is taken to be the button built for values[i], since values adds one child
            // per entry in order. The index < childCount check skips entries that have no button.
            values?.forEachIndexed { index, value ->
                if (value.value == standardValue && index < childCount) {
                    val v = getChildAt(index)
                    // suppress the data callback while checking programmatically
                    val previousTechnical = technical
                    technical = true
                    (v as? RadioButton)?.isChecked = true
                    // The listener clears technical after every change, so the saved flag is put
                    // back explicitly.
                    technical = previousTechnical
                }
            }
        }

    var buttonConfig: LayerSegmentedViewModel.ButtonConfig? = null
        set(buttonConfig) {
            buttonConfig ?: return

            field = buttonConfig

            for (index in 0 until childCount) {
                val v = getChildAt(index)
                (v as? RadioButton)?.let {
                    val stateListDrawable = StateListDrawable()

                    // The checked entry goes first because StateListDrawable uses the first
                    // matching entry, and the empty state set that follows matches every state.
                    if(buttonConfig.imageSelectedDrawable != null)
                        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), buttonConfig.imageSelectedDrawable)
                    else
                        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), buttonConfig.imageSelectedColor)

                    if(buttonConfig.imageUnselectedDrawable != null)
                        stateListDrawable.addState(intArrayOf(), buttonConfig.imageUnselectedDrawable)
                    else
                        stateListDrawable.addState(intArrayOf(), buttonConfig.imageUnselectedColor)

                    v.background = stateListDrawable
                }
            }
        }

    var dataCallback: ((String) -> Unit)? = null

    var values: List<Value>? = null
        set(values) {
            values ?: return

            field = values

            // If any of these lookups fails, the list is stored but no buttons are created.
            val mos = context.applicationContext as? Mos ?: return
            val backendService = mos.backendService ?: return
            val systemHelper = (context as? BaseActivity)?.systemHelper ?: return

            values.forEach { value ->
                val button = RadioButton(context)

                // The button keeps no saved state of its own, so after a restore its selection
                // comes only from value.
                button.isSaveEnabled = false

                button.text = value.display

                fontColorStates?.let { button.setTextColor(it) }
                font?.let {
                    backendService.typefaceManager?.setTypeface(button, it)
                }
                fontSize?.let { systemHelper.setFontSize(button, it) }
                scaleType?.let {
                    StyleHelper.setTextAlignment(button, it)
                }
                button.buttonDrawable = StateListDrawable() // kein Kringel vor dem Text

                buttonConfig?.let {
                    val stateListDrawable = StateListDrawable()
                    if(it.imageSelectedDrawable != null)
                        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), it.imageSelectedDrawable)
                    else
                        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), it.imageSelectedColor)

                    if(it.imageUnselectedDrawable != null)
                        stateListDrawable.addState(intArrayOf(), it.imageUnselectedDrawable)
                    else
                        stateListDrawable.addState(intArrayOf(), it.imageUnselectedColor)

                    button.background = stateListDrawable
                }

                val layoutParam = RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                // Equal weights split the row evenly; for example, three values give each button a
                // third of the width.
                layoutParam.weight = 1f
                addView(button, layoutParam)

                // This runs on both check and uncheck. Only a check made while technical is false
                // reports value.value, with null sent as an empty string, and every call clears
                // technical.
                button.setOnCheckedChangeListener { button, isChecked ->
                    if(isChecked && ! this.technical)
                        dataCallback?.invoke(value.value ?: "")

                    technical = false
                }

                // The listener is already attached, so this initial check passes through it with
                // technical unset and reaches dataCallback if one is set.
                if (value.value == this@LayerSegmentedView.value)
                    button.isChecked = true
            }
        }
}
