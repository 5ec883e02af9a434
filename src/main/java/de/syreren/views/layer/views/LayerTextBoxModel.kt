/*
 * Holds the settings of a text box layer view as observable fields on top of LayerViewBaseModel,
 * including its callbacks. The nested data classes bundle related values, so line breaking,
 * keyboard setup and autocomplete are each set as one object.
 */
package de.syreren.views.layer.views

import de.syreren.enums.LineBreakMode
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.utils.UnitSize
import de.syreren.views.layer.form.AutocompleteAdapter

class LayerTextBoxModel() : LayerViewBaseModel() {

    val value = ObservableDeltaField<String>()
    /**
     * Callbacks are held as observable values too, so a listener is swapped by setting its field
     * rather than through a register method.
     */
    val dataListener = ObservableDeltaField<(String) -> Unit>()
    val sizeListener = ObservableDeltaField<(Int, Int) -> Unit>()
    val returnListener = ObservableDeltaField<() -> Unit>()
    val readOnly = ObservableDeltaBoolean()
    val hasClearButton = ObservableDeltaBoolean()
    val scaleToFit = ObservableDeltaBoolean()

    val font = ObservableDeltaField<String>()
    val fontSize = ObservableDeltaField<String>()
    val lineBreak = ObservableDeltaField<LineBreak>()
    val fontColor = ObservableDeltaInt()
    val gravity = ObservableDeltaInt()
    val keyboardConfig = ObservableDeltaField<KeyboardConfig>()
    val closeKeyboardOnReturn = ObservableDeltaBoolean()
    val hint = ObservableDeltaField<String>()
    val hintFontColor = ObservableDeltaInt()
    val useBackground = ObservableDeltaField<Boolean>()
    val autocomplete = ObservableDeltaField<Autocomplete>()
    val forceSelection = ObservableDeltaBoolean()
    val horizontalOffset = ObservableDeltaField<UnitSize>()
    val verticalOffset = ObservableDeltaField<UnitSize>()
    /**
     * The only field given an explicit initial value, -1, instead of the default constructor.
     */
    val closeKeyboard = ObservableDeltaInt(-1)
    /**
     * Unlike the other listeners, this callback returns a Boolean to its caller.
     */
    val nextListener = ObservableDeltaField<() -> (Boolean)>()

    data class Autocomplete(val adapter: AutocompleteAdapter, val minChars: Int)
    /**
     * The mode is nullable, so a LineBreak can carry maxLines and returnKeyType without any mode.
     */
    data class LineBreak (val lineBreakMode: LineBreakMode?, val maxLines: Int, val returnKeyType: Int)
    data class KeyboardConfig(val keyboardType:Int, val inputType: Int, val automaticCapitalisation: Int, val isUserName: Boolean)
}
