/*
 * Translates the app's enums for alignment, text input, return key, image scaling and screen
 * orientation into Android integer flags and ImageView.ScaleType values. Each method is a
 * standalone lookup with no shared state, and each one has a fallback for null. getReturnKeyType
 * and getImageScaleType match on enum ordinal rather than on constants, so they depend on the
 * declaration order of their enums. getKeyboardType and getOrientation have no else branch, so
 * they must gain a branch whenever their enum gains a constant.
 */
package de.syreren.utils

import android.content.pm.ActivityInfo
import android.view.Gravity
import android.widget.ImageView
import de.syreren.enums.InputType
import de.syreren.enums.KeyboardLayout
import de.syreren.enums.Orientation
import de.syreren.enums.ReturnKeyType
import de.syreren.enums.ScaleType

object EnumConverter {

    /**
     * A null type returns Gravity.CENTER from the elvis before the when runs. Each aligned case
     * ORs one vertical and one horizontal flag, e.g. AlignTopLeft gives TOP or LEFT. Constants
     * that are not listed also fall to CENTER.
     */
    fun getGravity(scaleType: ScaleType?): Int {
        return when (scaleType ?: return Gravity.CENTER) {
            ScaleType.AlignLeft -> Gravity.LEFT or Gravity.CENTER_VERTICAL
            ScaleType.AlignTopLeft -> Gravity.TOP or Gravity.LEFT
            ScaleType.AlignBottomLeft -> Gravity.BOTTOM or Gravity.LEFT
            ScaleType.AlignRight -> Gravity.RIGHT or Gravity.CENTER_VERTICAL
            ScaleType.AlignTopRight -> Gravity.TOP or Gravity.RIGHT
            ScaleType.AlignBottomRight -> Gravity.BOTTOM or Gravity.RIGHT
            ScaleType.AlignTop -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            ScaleType.AlignBottom -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            else -> Gravity.CENTER
        }
    }

    /**
     * Null or unlisted types give plain text. postcode is the only case that switches to the
     * number class, and it carries no text variation flag.
     */
    fun getInputType(type: InputType?): Int {
        return when (type ?: return android.text.InputType.TYPE_CLASS_TEXT) {
            InputType.password -> android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD or android.text.InputType.TYPE_CLASS_TEXT
            InputType.email -> android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or android.text.InputType.TYPE_CLASS_TEXT
            InputType.address -> android.text.InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or android.text.InputType.TYPE_CLASS_TEXT
            InputType.postcode -> android.text.InputType.TYPE_CLASS_NUMBER
            else -> android.text.InputType.TYPE_CLASS_TEXT
        }
    }

    fun getKeyboardType(layout: KeyboardLayout?, multiline: Boolean): Int {
        // When multiline is true the layout is ignored, and the result is text plus both
        // multi-line flags. A null layout on single-line input reaches the same return with the
        // ternary yielding 0, so it gets plain TYPE_CLASS_TEXT.
        if (layout == null || multiline) {
            // multi-line input ignores the keyboard layout
            return android.text.InputType.TYPE_CLASS_TEXT or (if (multiline) android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE or android.text.InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE else 0)
        }
        // After the guard, layout is non-null, so this when needs no else and must list every
        // constant. Several layouts, such as NumbersAndPunctuation and NamePhonePad, collapse to
        // plain text.
        return when (layout) {
            KeyboardLayout.Default -> android.text.InputType.TYPE_CLASS_TEXT
            KeyboardLayout.ASCIICapable -> android.text.InputType.TYPE_CLASS_TEXT
            KeyboardLayout.NumbersAndPunctuation -> android.text.InputType.TYPE_CLASS_TEXT
            KeyboardLayout.URL -> android.text.InputType.TYPE_TEXT_VARIATION_URI or android.text.InputType.TYPE_CLASS_TEXT
            KeyboardLayout.NumberPad -> android.text.InputType.TYPE_CLASS_NUMBER
            KeyboardLayout.PhonePad -> android.text.InputType.TYPE_CLASS_PHONE
            KeyboardLayout.NamePhonePad -> android.text.InputType.TYPE_CLASS_TEXT
            KeyboardLayout.EmailAddress -> android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or android.text.InputType.TYPE_CLASS_TEXT
            KeyboardLayout.Twitter -> android.text.InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE or android.text.InputType.TYPE_CLASS_TEXT
            KeyboardLayout.WebSearch -> android.text.InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT or android.text.InputType.TYPE_CLASS_TEXT
            KeyboardLayout.DecimalPad -> android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
    }

    /**
     * A null keyType makes ordinal null, which matches no branch and yields IME_NULL, as do
     * ordinals that are not listed. Reordering or inserting ReturnKeyType constants shifts the
     * action each one gets, and nothing fails to compile.
     */
    fun getReturnKeyType(keyType: ReturnKeyType?): Int {
        // mapped by the declaration order of ReturnKeyType
        return when (keyType?.ordinal) {
            2 -> android.view.inputmethod.EditorInfo.IME_ACTION_DONE
            4 -> android.view.inputmethod.EditorInfo.IME_ACTION_GO
            5 -> android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
            7 -> android.view.inputmethod.EditorInfo.IME_ACTION_NEXT
            9 -> android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
            10 -> android.view.inputmethod.EditorInfo.IME_ACTION_SEND
            11 -> android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
            else -> android.view.inputmethod.EditorInfo.IME_NULL
        }
    }

    /**
     * Takes the same ScaleType enum as getGravity but keys on ordinal. Null, ordinals 4 and 5, and
     * anything from 8 up fall back to CENTER_CROP, the same value ordinal 0 gets.
     */
    fun getImageScaleType(scaleType: ScaleType?): ImageView.ScaleType {
        // mapped by the declaration order of ScaleType
        return when (scaleType?.ordinal) {
            0 -> ImageView.ScaleType.CENTER_CROP
            1 -> ImageView.ScaleType.FIT_CENTER
            2 -> ImageView.ScaleType.FIT_XY
            3 -> ImageView.ScaleType.CENTER
            6 -> ImageView.ScaleType.FIT_START
            7 -> ImageView.ScaleType.FIT_END
            else -> ImageView.ScaleType.CENTER_CROP
        }
    }

    /**
     * An expression when that covers every constant plus null, so adding an Orientation constant
     * fails to compile until it gets a branch. Null leaves the orientation to the system as
     * UNSPECIFIED.
     */
    fun getOrientation(orientation: Orientation?): Int = when (orientation) {
        Orientation.landscape -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        Orientation.portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Orientation.all -> ActivityInfo.SCREEN_ORIENTATION_USER
        Orientation.landscapeSensor -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        Orientation.portraitSensor -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        null -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
