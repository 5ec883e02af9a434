/*
 * Wraps the edit field with id editText inside a ConstraintLayout and configures it from model
 * settings: fonts, line breaks, keyboard, autocomplete and drop-down offsets. It reports user
 * edits through dataListener, return-key actions through returnListener and measured content size
 * through sizeListener. initViews must run once the child views exist, because it installs the
 * text watcher that all value reporting depends on. setValue and that watcher share valueSet,
 * externalValue and lastValue so that text pushed in from outside is not reported back as a user
 * change. Keyboard show and hide calls share a counter on the Mos application object, so one box
 * hiding the keyboard does not undo another box's request.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Scroller
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.orhanobut.logger.Logger

import de.syreren.Mos
import de.syreren.R
import de.syreren.custom.TWProofEditText
import de.syreren.utils.StyleHelper
import de.syreren.utils.UnitSize
import de.syreren.views.layer.form.AutocompleteAdapter

import kotlin.math.roundToInt

class LayerTextBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Installed on the edit field only in multi-line mode (setLineBreak) and removed again for
     * single-line mode.
     */
    private val scroller: Scroller = Scroller(getContext())
    var dataListener: (String) -> Unit = {}
    /**
     * Used only in single-line mode. It ignores actionId, so every editor action calls
     * returnListener and may hide the keyboard; returning true consumes the action.
     */
    private val editorActionListener =
        TextView.OnEditorActionListener { view, actionId, event ->
            returnListener()
            if (closeKeyboardOnReturn) {
                hideKeyboard()
            }
            true
        }
    var sizeListener: (Int, Int) -> Unit = { _, _ -> }
    var returnListener: () -> Unit = {}
    /**
     * Last text seen by the watcher. It is updated only after setValue has run at least once, and
     * it decides whether setValue rewrites the field.
     */
    private var lastValue = ""
    private var horizontalOffset: UnitSize? = null
    private var verticalOffset: UnitSize? = null
    var hasClearButton = false
    private var scaleToFit = false
    private var adapter: AutocompleteAdapter? = null
    private var forceSelection = false
    private var readOnly = false
    /**
     * Ticket taken from the shared counter in showKeyboard, or -1 when the application is not a
     * Mos; hideKeyboard only acts while the shared id still equals it.
     */
    private var keyboardId = -1
    private val keyboardHandler = Handler(Looper.getMainLooper())
    var closeKeyboardOnReturn = false
    /**
     * False until the first setValue; until then the watcher neither records text nor calls
     * dataListener.
     */
    private var valueSet = false
    /**
     * Value last pushed in by setValue. The watcher compares new text against it to tell external
     * updates from user edits, and clears it to null after the first user edit.
     */
    private var externalValue: String? = null

    init {
        setPadding(0, 0, 0, 0)
    }

    fun initViews() {
        val editText = findViewById<TWProofEditText>(R.id.editText)
        // While a touch on the field is in progress, the parent is asked not to intercept it, so
        // scrolling containers do not steal the gesture; the request is released on ACTION_UP.
        // Returning false lets the field still handle the event.
        editText.setOnTouchListener { view, motionEvent ->
            if (view.id == R.id.editText) {
                view.parent.requestDisallowInterceptTouchEvent(true)
                when (motionEvent.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> view.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }

        editText.setPadding(0, 0, 0, 0)
        editText.setEllipsize(TextUtils.TruncateAt.START)

        val clearButton = findViewById<ImageView>(R.id.clearButton)
        clearButton.setOnClickListener(View.OnClickListener { v: View? -> editText.setText("") })

        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: after setValue("abc") writes "abc", lastValue becomes "abc", which
                // equals externalValue, so dataListener stays silent. A user edit to "abcd"
                // differs, so it is reported, and externalValue is set to null so later edits are
                // always reported.
                if (valueSet && s != null) {
                    lastValue = s.toString()
                    if (lastValue != externalValue) {
                        dataListener(lastValue)
                        externalValue = null
                    }
                }
                // The clear button shows only when it is enabled, the box is editable and the text
                // is non-empty.
                clearButton.setVisibility(if (hasClearButton && !readOnly && s != null && s.length > 0) VISIBLE else GONE)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Passing 0 for both specs measures unconstrained (MeasureSpec UNSPECIFIED),
                // giving the text's natural size. When lastValue is empty, the previous measured
                // size is reported instead. Size is reported if either dimension is positive.
                if (scaleToFit) {
                    if (lastValue.length > 0) {
                        try {
                            editText.measure(0, 0)
                        } catch (e: Exception) {
                            Logger.w("error during measure")
                        }
                    } // ignore an empty string
                    val width = editText.getMeasuredWidth()
                    val height = editText.getMeasuredHeight()
                    if (width > 0 || height > 0) {
                        sizeListener(width, height)
                    }
                }
            }
        })

        // FIXME: do we really need this?
        editText.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                // Runs on every touch event, not just taps; returning false keeps normal
                // text-field handling.
                showKeyboard()
                return false
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val editText = findViewById<TWProofEditText>(R.id.editText)

        // Local copies allow smart casts of the mutable fields.
        val horizontalOffset = horizontalOffset
        val verticalOffset = verticalOffset

        if (horizontalOffset != null) {
            // Offsets are stored as UnitSize and resolved against the new width and height, so the
            // drop-down follows resizes made after setHorizontalOffset or setVerticalOffset.
            editText.setDropDownHorizontalOffset(horizontalOffset.getSize(w).roundToInt())
        }
        if (verticalOffset != null) {
            editText.setDropDownVerticalOffset(verticalOffset.getSize(h).roundToInt())
        }

        // Keeps the drop-down and the adapter rows the same width as the box.
        editText.setDropDownWidth(w)

        if (adapter != null) {
            adapter!!.width = w
        }
    }

    override fun setContentDescription(contentDescription: CharSequence?) {
        // Forwarded so that accessibility reads the description on the editable field rather than
        // on the container.
        findViewById<TWProofEditText>(R.id.editText).setContentDescription(contentDescription)
    }

    private fun showKeyboard() {
        val app = context.applicationContext as? Mos
        // Each call takes a new number from the shared counter and publishes it, which invalidates
        // any hide already requested by this or another box.
        keyboardId = app?.currentKeyboard?.incrementAndGet() ?: -1
        app?.keyboardId?.set(keyboardId)
        // Show soft keyboard
        keyboardHandler.removeCallbacksAndMessages(null)
        keyboardHandler.postDelayed({
            val editText = findViewById<TWProofEditText>(R.id.editText)
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }, 100)
    }

    private fun hideKeyboard() {
        val app = context.applicationContext as? Mos
        if (app != null && app.keyboardId != null && app.keyboardId.get() == keyboardId) {
            // The id is checked before posting and again after the 100 ms delay. Example: box A
            // holds id 5, box B gains focus and sets 6, so A's pending hide sees 6 and does
            // nothing.
            postDelayed({
                // only hide if no other text box requested the keyboard in the meantime
                if (app.keyboardId.get() == keyboardId) {
                    val editText = findViewById<TWProofEditText>(R.id.editText)
                    val imm = context.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(editText.getWindowToken(), 0)
                }
            }, 100)
        }
    }

    fun setScaleToFit(scaleToFit: Boolean) {
        this.scaleToFit = scaleToFit

        // Switching to wrap_content lets the field grow with its text; passing false leaves the
        // layout params unchanged.
        if (scaleToFit) {
            // Allow view to resize automatically
            val editText = findViewById<TWProofEditText>(R.id.editText)
            val layoutParams = editText.getLayoutParams()
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            editText.setLayoutParams(layoutParams)
        }
    }

    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
        // Disabling the field also keeps the clear button hidden through the readOnly check in the
        // watcher.
        findViewById<TWProofEditText>(R.id.editText).setEnabled(!readOnly)
    }

    fun setFontSize(fontSize: String?) {
        if (fontSize == null) return
        val editText = findViewById<TWProofEditText>(R.id.editText)
        val app = context.applicationContext as? Mos

        app?.systemHelper?.setFontSize(editText, fontSize)
    }

    fun setFont(font: String?) {
        if (font == null) {
            return
        }
        val editText = findViewById<TWProofEditText>(R.id.editText)

        val app = context.applicationContext as? Mos
        app?.backendService?.typefaceManager?.setTypeface(
            editText,
            font
        )
    }

    fun setFontColor(fontColor: Int?) {
        if (fontColor == null) return
        findViewById<TWProofEditText>(R.id.editText).setTextColor(fontColor)
    }

    fun setLineBreak(lineBreak: LayerTextBoxModel.LineBreak?) {
        if (lineBreak == null) {
            return
        }

        val editText = findViewById<TWProofEditText>(R.id.editText)
        StyleHelper.setLineBreakMode(editText, lineBreak.lineBreakMode, lineBreak.maxLines)

        // Multi-line boxes use no IME action and no editor listener, so return inserts a newline.
        // Single-line boxes use the model's return key type and route it to editorActionListener.
        if (lineBreak.maxLines != 1) {
            editText.setSingleLine(false)
            editText.setScroller(scroller)
            editText.setVerticalScrollBarEnabled(true)
            editText.setImeOptions(EditorInfo.IME_ACTION_NONE)
            // Also removes a listener set by setNextListener, so the call order of these two
            // setters decides which listener stays.
            editText.setOnEditorActionListener(null)
        } else {
            editText.setSingleLine(true)
            editText.setScroller(null)
            editText.setVerticalScrollBarEnabled(false)
            editText.setImeOptions(lineBreak.returnKeyType)
            editText.setOnEditorActionListener(editorActionListener)
        }

        // Resets scroll so a previous multi-line position does not carry over.
        editText.setScrollY(0)
    }

    fun setKeyboardConfiguration(config: LayerTextBoxModel.KeyboardConfig?) {
        if (config == null) {
            return
        }

        val editText = findViewById<TWProofEditText>(R.id.editText)

        if ((config.keyboardType and InputType.TYPE_CLASS_TEXT) > 0) {
            editText.setRawInputType(1)
        }

        // Text password boxes get the password variation that matches their keyboard. Example:
        // keyboardType TYPE_CLASS_NUMBER with inputType TEXT|PASSWORD sets
        // NUMBER|NUMBER_VARIATION_PASSWORD. Any other inputType not matched here is applied as
        // given.
        when (config.inputType) {
            InputType.TYPE_CLASS_TEXT -> editText.setInputType(config.keyboardType)
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                if (config.keyboardType != (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL) && config.keyboardType != InputType.TYPE_CLASS_NUMBER && config.keyboardType != InputType.TYPE_CLASS_PHONE) {
                    editText.setInputType(config.keyboardType or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                } else {
                    editText.setInputType(config.keyboardType or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                }
            }

            else -> editText.setInputType(config.inputType)
        }

        // Comes after setInputType, which installs its own key listener; running it earlier would
        // let that listener replace this one. It accepts digits plus both comma and dot as decimal
        // separators.
        if (config.keyboardType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789,."))
        }

        when (config.inputType) {
            InputType.TYPE_CLASS_TEXT -> if (config.isUserName) {
                editText.setAutofillHints("username")
            }

            InputType.TYPE_CLASS_NUMBER -> {
                editText.setAutofillHints("postalCode")
            }

            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS -> editText.setAutofillHints(
                "emailAddress"
            )

            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS -> editText.setAutofillHints(
                "postalAddress"
            )

            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                editText.setAutofillHints("password")
            }
        }
        // Capitalisation flags are ORed onto whatever input type is set at this point; values
        // other than 1, 2 and 3 leave it unchanged.
        when (config.automaticCapitalisation) {
            1 -> editText.setInputType(editText.getInputType() or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
            2 -> editText.setInputType(editText.getInputType() or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            3 -> editText.setInputType(editText.getInputType() or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        }
    }

    fun setGravity(gravity: Int?) {
        if (gravity == null) return

        val editText = findViewById<TWProofEditText>(R.id.editText)

        editText.setGravity(gravity)
        // Drops the extra font padding so the chosen gravity lines up with the glyphs.
        editText.setIncludeFontPadding(false);
    }

    fun setHint(hint: String?) {
        val editText = findViewById<TWProofEditText>(R.id.editText)

        editText.setHint(hint)
    }

    fun setHintTextColor(hintTextColor: Int?) {
        if (hintTextColor == null) return
        findViewById<TWProofEditText>(R.id.editText).setHintTextColor(hintTextColor)
    }

    fun setUseBackground(useBackground: Boolean) {
        // Only clears the background; passing true does not restore one that was removed earlier.
        if (!useBackground) {
            val editText = findViewById<TWProofEditText>(R.id.editText)
            editText.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun setAutoComplete(autocomplete: LayerTextBoxModel.Autocomplete?) {
        if (autocomplete == null) {
            return
        }

        val editText = findViewById<TWProofEditText>(R.id.editText)

        editText.setThreshold(autocomplete.minChars)
        // getWidth() is 0 before the first layout; onSizeChanged corrects both widths later.
        editText.setDropDownWidth(getWidth())
        editText.setAdapter(autocomplete.adapter)
        adapter = autocomplete.adapter
        if (adapter != null) {
            adapter!!.width = getWidth()
        }

        // The validator needs an adapter, so a force-selection request made before any adapter
        // existed is applied now.
        if (forceSelection) {
            setForceSelection(true)
        }
    }

    fun setHorizontalOffset(horizontalOffset: UnitSize?) {
        this.horizontalOffset = horizontalOffset

        val editText = findViewById<TWProofEditText>(R.id.editText)

        if (horizontalOffset != null) {
            // Resolved against the current width, and recomputed in onSizeChanged; null resets the
            // offset to 0.
            editText.setDropDownHorizontalOffset(horizontalOffset.getSize(getWidth()).roundToInt())
        } else {
            editText.setDropDownHorizontalOffset(0)
        }
    }

    fun setVerticalOffset(verticalOffset: UnitSize?) {
        this.verticalOffset = verticalOffset

        val editText = findViewById<TWProofEditText>(R.id.editText)

        if (verticalOffset != null) {
            editText.setDropDownVerticalOffset(verticalOffset.getSize(getHeight()).roundToInt())
        } else {
            editText.setDropDownVerticalOffset(0)
        }
    }

    fun setForceSelection(forceSelection: Boolean) {
        this.forceSelection = forceSelection
        val adapter = adapter
        val editText = findViewById<TWProofEditText>(R.id.editText)

        // With force selection, text is checked against the adapter when focus is lost and when
        // the drop-down closes, and focusing always shows the keyboard. Without it, the keyboard
        // is shown on focus only on TV devices.
        if (forceSelection && adapter != null) {
            // only accept values offered by the autocomplete adapter
            editText.setValidator(adapter)
            editText.setOnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    editText.performValidation()
                    hideKeyboard()
                } else {
                    editText.setCursorVisible(true)
                    showKeyboard()
                }
            }
            editText.setOnDismissListener { editText.performValidation() }
        } else {
            editText.setOnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    hideKeyboard()
                } else {
                    editText.setCursorVisible(true)
                    val app = context.applicationContext as? Mos
                    if (app != null && app.deviceIsTv()) {
                        showKeyboard()
                    }
                }
            }
            // Replaces the validating dismiss listener when force selection is turned off.
            editText.setOnDismissListener { }
        }
    }

    fun setNextListener(nextListener: (() -> Boolean)?) {
        if (nextListener == null) {
            return
        }

        // Consumes only IME_ACTION_NEXT and only when nextListener returns true; every other
        // action falls through to default handling.
        findViewById<TWProofEditText>(R.id.editText).setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) nextListener() else false
        }
    }

    fun setFocus(iteration: Int) {
        // Negative iterations are ignored; any value of 0 or more triggers the focus request.
        if (iteration < 0) {
            return
        }

        val editText = findViewById<TWProofEditText>(R.id.editText)
        editText.requestFocus()
        editText.setCursorVisible(true)
        showKeyboard()
    }

    fun setCloseKeyboard(iteration: Int) {
        if (iteration < 0) {
            return
        }

        val editText = findViewById<TWProofEditText>(R.id.editText)
        // Clearing focus also triggers the focus listener's hide path when one is installed;
        // hideKeyboard still applies its own id checks.
        editText.clearFocus()
        editText.setCursorVisible(false)
        editText.dismissDropDown()
        hideKeyboard()
    }

    fun setValue(value: String?) {
        // The listener counts as triggered once a value has been set and the user has since edited
        // (externalValue cleared). In that state the new value is only recorded for comparison,
        // and the field text is not overwritten.
        val triggerListener = valueSet && externalValue == null
        valueSet = true
        externalValue = value
        if (adapter != null) {
            adapter!!.externalValue = value
        }
        val editText = findViewById<TWProofEditText>(R.id.editText)

        // Example: the first setValue("abc") on an empty box writes "abc" without calling
        // dataListener. setValue(null) writes "", and the watcher then reports "" through
        // dataListener because "" differs from null.
        if (!triggerListener && lastValue != value) {
            editText.setText(value ?: "")
        }
    }
}
