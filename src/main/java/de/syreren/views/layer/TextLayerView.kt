/*
 * Displays a text layer as styled text inside a data-bound view. The layer's dynamic value flows
 * into stringLiveData, and the spannableLiveData mapping trims and converts it in transformValue.
 * The resulting CharSequence and fontColorLiveData feed LayerTextViewModel, which the inflated
 * layout shows. init runs once at construction and again from update when a different TextLayer
 * arrives; it waits for the base setup, then copies font, alignment, size and line settings into
 * the model. It also swaps the font-color and background LiveData sources on the main thread.
 * Background changes re-run the string update so the background span is rebuilt.
 */
package de.syreren.views.layer

import android.graphics.Color
import android.os.Handler
import android.text.Spannable
import android.text.Spanned
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import de.syreren.Mos
import de.syreren.R
import de.syreren.databinding.LayerTextBinding
import de.syreren.enums.ScaleType
import de.syreren.enums.TextAlign
import de.syreren.evaluable.EvaluableLiveDataString
import de.syreren.layers.Layer
import de.syreren.layers.subLayer.TextLayer
import de.syreren.utils.FontAwesomeHelper
import de.syreren.utils.PaddingBackgroundColorSpan
import de.syreren.utils.SystemHelper
import de.syreren.utils.TextConverter
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.views.LayerTextViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TextLayerView(
    context: LayerContext,
    layer: TextLayer
) : LayerView(context, layer) {
    /**
     * Reused across values; transformValue drops it whenever the markdown, HTML or background flag
     * differs from the previous call, so it is only reused with matching settings.
     */
    private var textConverter: TextConverter? = null

    /**
     * Text after FontAwesome mapping from the last transformValue call; getField returns it for
     * the "value" field.
     */
    private var value: String? = null
    var openLinksExternally: Boolean = false
        private set
    var openLinksAlert: Boolean = false
        private set


    /**
     * Each emission re-runs stringLiveData.update so the background span is rebuilt. init replaces
     * this stream after removing the old one's observers.
     */
    internal var background: LiveData<Int>? = null
    private var handler: Handler? = null

    private var backgroundPadding: UnitSize =
        UnitSize(null, activity.get()?.systemHelper)

    private var applyBackgroundPaddingToText: Boolean = false

    private var textAlign: TextAlign? = null

    // 1 = HTML, 2 = Markdown, 3 = HTML detected from the text
    private var contentType: Int = 3

    /**
     * Set by the spannableLiveData mapping: true when trimming left the string unchanged. It is
     * passed to stringLiveData.update when the background emits.
     */
    internal var force = false

    internal val stringLiveData = EvaluableLiveDataString(true)
    /**
     * Trims the character 17.toChar() from both ends, converts the text, and asks the container to
     * relayout when the layout engine says content matters.
     */
    private val spannableLiveData: LiveData<CharSequence?> =
        stringLiveData.map {
            val newValue = it?.trim(17.toChar())
            force = newValue == it
            transformValue(newValue).apply {
                if (layoutEngine?.isContentRelevant() == true)
                    container?.shouldRelayout()
            }
        }

    /**
     * Starts with the theme text color, or black when the activity is gone; init later adds one
     * parsed-color source to it.
     */
    internal val fontColorLiveData = MediatorLiveData<Int>().apply {
        postValue(activity.get()?.getColor(R.color.text) ?: Color.BLACK)
    }
    /**
     * Kept so the next init can remove this source before adding a new one, leaving a single
     * active source.
     */
    private var lastFontColorLiveData: LiveData<Int>? = null
    private val model =
        LayerTextViewModel(spannableLiveData as LiveData<CharSequence>, fontColorLiveData)

    companion object {
        // Under contentType 3, text containing any of these entities is treated as HTML.
        val htmlEntities = listOf(
            "&nbsp;",
            "&lt;",
            "&gt;",
            "&amp;",
            "&quot;",
            "&apos;",
            "&cent;",
            "&pound;",
            "&yen;",
            "&euro;",
            "&copy;",
            "&reg;"
        )
    }

    /**
     * Starts at construction on the activity's coroutine scope; it is null if the activity or its
     * scope is missing.
     */
    private val internalInitJob = activity.get()?.coroutineScope?.async {
        init(layer)
    }
    override val initJob: Deferred<Unit>?
        get() = internalInitJob

    override val childModel: LayerTextViewModel get() = model
    /**
     * Inflates a new binding on every access without attaching it to drawerLayout, and binds the
     * model with the activity as lifecycle owner.
     */
    override val innerView: View get() {

        return activity.get()?.let { activity ->
            DataBindingUtil.inflate<LayerTextBinding>(
                activity.layoutInflater,
                R.layout.layer_text,
                activity.drawerLayout,
                false
            ).apply {
                data = model
                lifecycleOwner = activity
            }.root
        } ?: View(activity.get())
    }


    /**
     * The old layer is captured before super.update replaces it, so init only reruns when the
     * incoming layer differs and is a TextLayer.
     */
    override suspend fun update(context: LayerContext, layer: Layer) {
        val lastLayer = this.layer
        super.update(context, layer)

        if (layer == null || layer == lastLayer)
            return
        val textLayer = layer as? TextLayer ?: return
        init(textLayer)
    }

    /**
     * Does nothing if the activity is gone. It awaits baseInitJob so the base view setup finishes
     * before the model is filled.
     */
    private suspend fun init(layer: TextLayer) {
        val ctx = activity.get() ?: return

        baseInitJob?.await()

        model.layoutEngine.set(layoutEngine)

        model.selectable.set(layer.selectable ?: false)
        model.font.set(layer.font)

        // MediatorLiveData sources are changed on the main thread, hence withContext.
        lastFontColorLiveData?.let {
            withContext(Dispatchers.Main) {
                fontColorLiveData.removeSource(it)
            }
        }

        val defaultFontColor = ctx.getColor(R.color.text)
        val newFontColorLiveData =
            SystemHelper.parseColorLiveData(ctx, layer.fontColor, defaultFontColor)
        // The color is parsed once directly, so the view shows it without waiting for the first
        // emission of the new source.
        val newFontColor = SystemHelper.parseColor(ctx, layer.fontColor, defaultFontColor)
        withContext(Dispatchers.Main) {
            fontColorLiveData.value = newFontColor
            fontColorLiveData.addSource(newFontColorLiveData) {
                fontColorLiveData.value = it
            }
        }
        lastFontColorLiveData = newFontColorLiveData

        val textAlign = layer.textAlign
        this.textAlign = textAlign
        // An explicit textAlign takes precedence and clears scaleType. Without one, scaleType
        // drives the placement.
        if (textAlign != null) {
            model.textAlign.set(textAlign)
            model.scaleType.set(null)
        } else {
            model.textAlign.set(null)
            val scaleType = layer.scaleType
            model.scaleType.set(scaleType)
        }

        model.fontSizeInfo.set(
            LayerTextViewModel.FontSizeInfo(
                layer.fontScalable ?: false,
                layer.fontSize ?: "15dp"
            )
        )

        // Null or values below 1 mean no limit. For example, 0 gives Int.MAX_VALUE, and 3 stays 3.
        val lineCount = layer.maxLines ?: Int.MAX_VALUE
        val finalLineCount =
            if (lineCount >= 1) lineCount else Int.MAX_VALUE
        model.lineBreakInfo.set(
            LayerTextViewModel.LineBreakInfo(
                layer.lineBreakMode, finalLineCount
            )
        )


        val app = ctx.application as? Mos
        handler = app?.handler

        // The old stream is kept so its observers can be removed on the main thread before the new
        // one is observed.
        val lastBackground = background
        background = SystemHelper.parseColorLiveData(ctx, layer.background, Color.TRANSPARENT)
        withContext(Dispatchers.Main) {
            lastBackground?.removeObservers(ctx)
            background?.observe(ctx) {
                ctx.coroutineScope.launch {
                    stringLiveData.update(force)
                }
            }
        }

        backgroundPadding =
            UnitSize(
                layer.backgroundPadding,
                activity.get()?.systemHelper
            )

        applyBackgroundPaddingToText = layer.applyBackgroundPaddingToText == true

        model.font.set(layer.font)

        model.selectable.set(layer.selectable ?: false)
        model.textAlign.set(layer.textAlign)

        contentType = layer.contentType ?: 3

        openLinksExternally = layer.openLinksExternally ?: false
        // Without an explicit setting, the alert follows openLinksExternally.
        openLinksAlert = layer.openLinksAlert ?: openLinksExternally

        // The layer's value is bound into stringLiveData, which drives spannableLiveData.
        bindDynamicValue(layer.value, stringLiveData, true)
    }

    /**
     * The string is reset before posting, so the directly set value replaces any bound evaluation.
     */
    override suspend fun setValue(value: String?) {
        super.setValue(value)
        stringLiveData.reset()
        stringLiveData.postValue(value)
    }

    override suspend fun getField(field: String, caller: LayerView?): String? {
        return if ("value" == field) value
        else super.getField(field, caller)
    }

    private fun transformValue(valueArg: String?): CharSequence? {

        val value = valueArg?.let {
            // Only strings longer than one character are mapped through FontAwesomeHelper, and
            // only when the font is "FontAwesome".
            if ((it.length > 1) && (model.font.get() == "FontAwesome"))
                FontAwesomeHelper.getIcon(it)
            else it
        }
        val activity = activity.get() ?: return null
        // Stored before the null check, so a null value also clears what getField returns.
        this.value = value
        if (value == null)
            return null

        // Under contentType 3, "a &amp; b" matches an entity and "<b>x</b>" matches the tag
        // pattern, so both count as HTML, while "plain" does not. contentType 2 is Markdown and is
        // never HTML.
        val isHtml = contentType == 1 ||
                contentType == 3 &&
                (htmlEntities.any { value.contains(it) } ||
                        "<\\s*\\w*[^>]*>".toRegex().containsMatchIn(value))

        val isMarkdown = contentType == 2

        val wasMarkdown = lastIsMarkdown
        if (wasMarkdown != isMarkdown) {
            textConverter = null
            lastIsMarkdown = isMarkdown
        }

        val wasHtml = lastIsHtml
        if (wasHtml != isHtml) {
            textConverter = null
            lastIsHtml = isHtml
        }

        // A missing background or color 0 both count as no background.
        val backgroundColor = background?.value ?: 0
        val hasBackground = backgroundColor != 0
        val lastHasBackground = lastHasBackground
        if (lastHasBackground != hasBackground) {
            textConverter = null
            this.lastHasBackground = hasBackground
        }

        // A new converter is built only when the cache was dropped above or never set. The new
        // converter is stored for later calls.
        val textCreator = textConverter ?: TextConverter(
            context = activity,
            markdown = isMarkdown,
            html = isHtml,
            hasBackground = hasBackground,
            activity = this.activity,
            mosView = mosView,
            layerView = this,
            supportAfLinks = true
        ).apply {
            textConverter = this
        }

        val spannedValue: CharSequence? = textCreator.convertText(value)

        // getSize is called with 1080. The padding applies only when the layer asks for it and a
        // background exists; otherwise it is 0.
        val backgroundPaddingValue = if (applyBackgroundPaddingToText && hasBackground) {
            backgroundPadding.getSize(1080).roundToInt()
        } else 0
        if (hasBackground && spannedValue is Spannable) {
            // Span alignment uses the explicit textAlign if set. Otherwise the right-side scale
            // types map to right, AlignCenter maps to center, and the rest map to null.
            val newTextAlign = this.textAlign ?: model.scaleType.get()?.let {
                when (it) {
                    ScaleType.AlignRight,
                    ScaleType.AlignTopRight,
                    ScaleType.AlignBottomRight -> TextAlign.right
                    ScaleType.AlignCenter -> TextAlign.center
                    else -> null
                }
            }

            // The span covers the whole converted text.
            spannedValue.setSpan(
                PaddingBackgroundColorSpan(
                    backgroundColor,
                    backgroundPaddingValue,
                    newTextAlign
                ),
                0,
                spannedValue.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // Sets the model padding to the same value as the span padding (0 when no padding
        // applies).
        model.padding.set(backgroundPaddingValue)
        return spannedValue
    }

    /**
     * These flags start as null, so the first transformValue call records them as changed.
     */
    private var lastIsHtml: Boolean? = null
    private var lastIsMarkdown: Boolean? = null
    private var lastHasBackground: Boolean? = null
}
