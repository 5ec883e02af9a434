/*
 * An autocomplete text field that works out its hint through reflection when buggyMeizu is set,
 * and otherwise behaves like its base class. Each constructor computes buggyMeizu from the device
 * manufacturer. Only when it is set does a constructor resolve getTextInputLayout, isProvidingHint
 * and TextView's mHint, so the lateinit methods are used only behind that flag. getHint,
 * onCreateInputConnection and onAttachedToWindow then prefer the enclosing layout's hint over the
 * view's own. Exceptions thrown by the base touch handling are logged rather than passed on.
 */
package de.syreren.custom

import android.content.Context
import android.os.Build
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.orhanobut.logger.Logger
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Locale

class TWProofEditText : AppCompatAutoCompleteTextView {
    private lateinit var getTextInputLayoutMethod: Method
    private lateinit var providesHintMethod: Method
    /**
     * Set once in every constructor; each reflective path below checks it first, because the
     * lateinit methods stay unassigned when it is false.
     */
    private val buggyMeizu: Boolean

    // pointer to mHint in TextView
    private var mHintField: Field? = null

    constructor(context: Context) : super(context) {
        buggyMeizu = Build.MANUFACTURER.lowercase(Locale.US).contains("meizu")
        if (buggyMeizu) {
            getTextInputLayoutMethod =
                TextInputEditText::class.java.getDeclaredMethod("getTextInputLayout")
            getTextInputLayoutMethod.isAccessible = true

            providesHintMethod =
                TextInputLayout::class.java.getDeclaredMethod("isProvidingHint")
            providesHintMethod.isAccessible = true

            // Only the field lookup is wrapped; if mHint cannot be found, mHintField stays null
            // and baseHint then yields null.
            try {
                mHintField = TextView::class.java.getDeclaredField("mHint")
                mHintField?.isAccessible = true
            } catch (ignore: Throwable) {
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        buggyMeizu = Build.MANUFACTURER.lowercase(Locale.US).contains("meizu")
        if (buggyMeizu) {
            getTextInputLayoutMethod =
                TextInputEditText::class.java.getDeclaredMethod("getTextInputLayout")
            getTextInputLayoutMethod.isAccessible = true

            providesHintMethod =
                TextInputLayout::class.java.getDeclaredMethod("isProvidingHint")
            providesHintMethod.isAccessible = true

            try {
                mHintField = TextView::class.java.getDeclaredField("mHint")
                mHintField?.isAccessible = true
            } catch (ignore: Throwable) {
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        buggyMeizu = Build.MANUFACTURER.lowercase(Locale.US).contains("meizu")
        if (buggyMeizu) {
            getTextInputLayoutMethod =
                TextInputEditText::class.java.getDeclaredMethod("getTextInputLayout")
            getTextInputLayoutMethod.isAccessible = true

            providesHintMethod =
                TextInputLayout::class.java.getDeclaredMethod("isProvidingHint")
            providesHintMethod.isAccessible = true

            try {
                mHintField = TextView::class.java.getDeclaredField("mHint")
                mHintField?.isAccessible = true
            } catch (ignore: Throwable) {
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // If the base handler throws, the event is logged and reported as not consumed (false).
        var ret = false
        try {
            ret = super.onTouchEvent(event)
        } catch (e: Exception) {
            Logger.e(e, "Error in touch event")
        }
        return ret
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    private fun getTILProvidesHint(): Boolean {
        val til = getTIL()
        // Both a missing layout and a result that is not a Boolean fall back to false.
        return (if (til != null) providesHintMethod.invoke(til) as? Boolean else null) ?: false
    }

    private fun getTIL(): TextInputLayout? {
        return getTextInputLayoutMethod.invoke(this) as TextInputLayout?
    }

    private val baseHint: CharSequence?
        get() {
            // Reads TextView's stored hint directly rather than calling getHint, whose override
            // below would send the lookup back through the layout.
            return mHintField?.get(this) as CharSequence?
        }

    override fun getHint(): CharSequence? {
        if (!buggyMeizu) {
            return super.getHint()
        }

        val inputLayout = getTIL()
        // When the layout provides the hint, its text is returned. Otherwise provideHintWrapped
        // returns the layout hint, or the raw mHint when that is null.
        if (inputLayout != null && getTILProvidesHint()) {
            return inputLayout.hint
        }

        return provideHintWrapped()
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // note down if original editor info has no label
        val emptyHint = outAttrs.hintText == null
        val connection = super.onCreateInputConnection(outAttrs)
        // The hint is filled in only when a connection was created and the original info had no
        // hint text.
        if (buggyMeizu && connection != null && emptyHint) {
            outAttrs.hintText = provideHintWrapped()
        }
        return connection
    }

    private fun provideHintWrapped(): CharSequence? {
        val hintFromLayout = getHintFromLayoutMine()
        // The layout's hint takes precedence; the view's own mHint is used only when the layout is
        // absent or has no hint.
        return hintFromLayout ?: baseHint
    }

    private fun getHintFromLayoutMine(): CharSequence? {
        val inputLayout = getTIL()
        return inputLayout?.hint
    }

    override fun onAttachedToWindow() {
        if (buggyMeizu) {
            val currentBaseHint = baseHint
            // Clears the view's own hint when the layout supplies one and the view has none. This
            // runs before super.onAttachedToWindow, so the base attach already sees the empty
            // hint.
            if (getTIL() != null && getTILProvidesHint() && currentBaseHint == null) {
                hint = ""
            }
        }

        super.onAttachedToWindow()
    }

    fun setSafeMovementMethod(movementMethod: MovementMethod) {
        // When buggyMeizu is set the call is ignored, and whatever movement method is already set
        // is kept.
        if (!buggyMeizu) {
            super.setMovementMethod(movementMethod)
        }
    }
}
