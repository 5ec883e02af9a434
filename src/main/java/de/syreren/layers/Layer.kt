/*
 * Builds a visual layer's common settings from JSON, and picks the matching layer subclass from
 * its "type" key. Each subclass is built through the protected JSON constructor, so every subclass
 * shares the same base parsing. copy and merge layer another layer's set fields on top of a copy
 * of this one. translate swaps the value and description for translated text and keeps the
 * untranslated source in origValue and origDescription. Because of that, later calls translate
 * from the source again and not from an earlier translation.
 */
package de.syreren.layers

import de.syreren.JSON
import de.syreren.database.TranslationStore
import de.syreren.enums.TouchFeedback
import de.syreren.enums.getTouchFeedback
import de.syreren.getUnitSize
import de.syreren.layers.enums.LayerConstraintType
import de.syreren.layers.enums.LayerType
import de.syreren.layers.subLayer.BarcodeRendererLayer
import de.syreren.layers.subLayer.CalendarLayer
import de.syreren.layers.subLayer.ChatLayer
import de.syreren.layers.subLayer.ColorLayer
import de.syreren.layers.subLayer.ContainerLayer
import de.syreren.layers.subLayer.GalleryLayer
import de.syreren.layers.subLayer.GoniometerLayer
import de.syreren.layers.subLayer.GradientLayer
import de.syreren.layers.subLayer.GridLayer
import de.syreren.layers.subLayer.HandwritingRecognitionLayer
import de.syreren.layers.subLayer.ImageLayer
import de.syreren.layers.subLayer.InsertLayer
import de.syreren.layers.subLayer.LayoutLayer
import de.syreren.layers.subLayer.LevelLayer
import de.syreren.layers.subLayer.MapLayer
import de.syreren.layers.subLayer.MultiLayoutLayer
import de.syreren.layers.subLayer.PDFLayer
import de.syreren.layers.subLayer.PaginationLayer
import de.syreren.layers.subLayer.ProgressBarLayer
import de.syreren.layers.subLayer.RoutingLayer
import de.syreren.layers.subLayer.RulerLayer
import de.syreren.layers.subLayer.SmartListLayer
import de.syreren.layers.subLayer.StackLayoutLayer
import de.syreren.layers.subLayer.TextLayer
import de.syreren.layers.subLayer.VideoLayer
import de.syreren.layers.subLayer.WebLayer
import de.syreren.layers.subLayer.YouTubeLayer
import de.syreren.layers.subLayer.form.BarcodeLayer
import de.syreren.layers.subLayer.form.CheckBoxLayer
import de.syreren.layers.subLayer.form.DatePickerLayer
import de.syreren.layers.subLayer.form.FormLayer
import de.syreren.layers.subLayer.form.PickerLayer
import de.syreren.layers.subLayer.form.SegmentedLayer
import de.syreren.layers.subLayer.form.SelectBoxLayer
import de.syreren.layers.subLayer.form.SliderLayer
import de.syreren.layers.subLayer.form.SpeechRecognitionLayer
import de.syreren.layers.subLayer.form.TextBoxLayer
import de.syreren.layers.subLayer.form.TouchLayer

open class Layer {

    constructor()

    /**
     * Never read from JSON; only copy and merge set it. equals and hashCode ignore it, so two
     * layers that differ only in id compare equal.
     */
    var id: Int? = null

    /**
     * A null json leaves every field at its default, including the empty constraints list.
     * Subclasses call this constructor and then read their own keys.
     */
    protected constructor(json: JSON?) {
        json?.let {
            // previewDataKey is used only when dataKey is absent, not when dataKey is present but
            // empty.
            dataKey = (it.getString("dataKey") ?: it.getString("previewDataKey"))
            type = it.getLayerType("type")
            value = it.getJSON("value")
            name = it.getString("name")
            constraints = it.getListConstraint("constraints")
            opacity = it.getDouble("opacity")?.toFloat()
            states = it.getMapStringState("states")
            conditions = it.getListCondition("conditions")
            // "actions" is preferred. The singular "action" key is tried when "actions" is missing
            // or empty, so action can still end up null.
            action = it.getLayerActions("actions")
            if((action == null) || action?.size == 0)
                action = it.getLayerActions("action")

            touchFeedback = it.getTouchFeedback("touchFeedback")
            borderColor = it.getString("borderColor")
            borderWidth = it.getUnitSize("borderWidth")
            hidden = it.getBoolean("hidden")
            state = it.getString("state")
            classes = it.getListString("classes")
            borderRadius = it.getUnitSize("borderRadius")
            shadowElevation = it.getDouble("shadowElevation")?.toFloat()
            bottomRightRadius = it.getUnitSize("bottomRightRadius")
            bottomLeftRadius = it.getUnitSize("bottomLeftRadius")
            topRightRadius = it.getUnitSize("topRightRadius")
            topLeftRadius = it.getUnitSize("topLeftRadius")
            layerRotation = it.getDouble("layerRotation")?.toFloat()
            transitionName = it.getString("transitionName")

            trackingKey = it.getString("trackingKey")
            overInsetTop = it.getBoolean("overInsetTop")
            overInsetBottom = it.getBoolean("overInsetBottom")
            description = it.getString("description")

            // Margins are fractions of the parent, read only to build constraints below. They are
            // never stored as fields.
            val left = it.getDouble("margin-left")
            val right = it.getDouble("margin-right")
            val top = it.getDouble("margin-top")
            val bottom = it.getDouble("margin-bottom")

            // Margins given as fractions are turned into percentage position constraints
            if (constraints.isEmpty() && (left != null || right != null || top != null || bottom != null)) {
                constraints = listOf(
                    LayerConstraint(LayerConstraintType.pos, null, null, null, "${(left ?: 0.0) * 100}%", "${(top ?: 0.0) * 100}%", null, null, null, null),
                    LayerConstraint(LayerConstraintType.pos, "se",null , "se", "${(-(right ?: 0.0)) * 100}%", "${(-(bottom ?: 0.0)) * 100}%", null, null, null, null),
                )
            }
        }
    }

    /**
     * Every field except the three given here stays null, or empty for constraints.
     */
    constructor(
        name: String, constraints: List<LayerConstraint>, type: LayerType
    ) {
        this.name = name
        this.constraints = constraints
        this.type = type
    }

    /**
     * With true, the layer starts at the parent's origin and fills it at 100% by 100%. With false,
     * constraints stay empty, as with the no-argument constructor.
     */
    constructor (withDefault: Boolean){
        if (withDefault){
            constraints = listOf(
                LayerConstraint(LayerConstraintType.pos, null, null, null, "0", "0", null, null, null, null),
                LayerConstraint(LayerConstraintType.size, null, null, null, null, null, "100%", "100%", null, null)
            )
        }
    }

    var dataKey: String? = null
    var type: LayerType? = null
    var value: JSON? = null
    /**
     * The untranslated value, set only once a translation replaced value. It is null while value
     * is still the source.
     */
    var origValue: JSON? = null
    var name: String? = null
    var constraints: List<LayerConstraint> = listOf()
    /**
     * Private, so callers read it through getOpacity. copy and merge reach it directly to keep
     * null distinct from the 1.0 default.
     */
    private var opacity: Float? = null
    var states: Map<String, LayerState>? = null
    var conditions: List<LayerCondition>? = null
    var action: List<Action>? = null
    var touchFeedback: TouchFeedback? = null
    var borderColor: String? = null
    var borderWidth: String? = null
    var hidden: Boolean? = null
    /**
     * A layer whose hidden key is missing counts as visible.
     */
    fun isHidden(): Boolean = hidden ?: false
    var state: String? = null
    var classes: List<String>? = null
    var borderRadius: String? = null
    var shadowElevation: Float? = null
    var bottomRightRadius: String? = null
    var bottomLeftRadius: String? = null
    var topRightRadius: String? = null
    var topLeftRadius: String? = null
    var layerRotation: Float? = null

    var transitionName: String? = null
    var trackingKey: String? = null
    var overInsetTop: Boolean? = null
    var overInsetBottom: Boolean? = null
    /**
     * Missing opacity means fully opaque: null gives 1.0f.
     */
    fun getOpacity() = (opacity ?: 1.0f)

    var description: String? = null
    /**
     * The untranslated description, set only once a translation changed description.
     */
    var origDescription: String? = null

    /**
     * Both helpers are called before the results are combined, so the value is still translated
     * when the description already changed. The result is true when either one changed.
     */
    open suspend fun translate(translationStore: TranslationStore, language: String) : Boolean {
        val descriptionChanged = translateDescription(translationStore, language)
        val valueChanged = translateValue(translationStore, language)
        return descriptionChanged || valueChanged
    }

    /**
     * Starts from origValue when set, so a second call, for example with another language,
     * replaces text in the source and not in the previous output.
     */
    private suspend fun translateValue(translationStore: TranslationStore, language: String) : Boolean {
        val v = origValue ?: value
        // For a value that converts to a map, the store rewrites the JSON. Otherwise the run block
        // handles the value as a plain string. The let block yields Unit even when nothing
        // changed, so the run block runs only when toMap gives null.
        v?.toMap()?.let {
            val t = translationStore.replaceInJSON(v, language)
            // Serialised forms are compared, so an unchanged value leaves origValue and value
            // untouched and the method returns false.
            if (t.toJSONString() != v.toJSONString()) {
                origValue = v
                value = t
                return true
            }
        } ?: run {
            v?.toString()?.let {
                // The string is only rewritten when the store finds translation content in it. The
                // result is wrapped back into a JSON.
                if(TranslationStore.containsTranslation(it)) {
                    origValue = v
                    val translate = translationStore.replaceInString(
                        it, language
                    )
                    value = JSON(translate)
                    return true
                }
            }
        }
        return false
    }

    private suspend fun translateDescription(translationStore: TranslationStore, language: String) : Boolean {
        // Returns false when there is neither a source nor a current description.
        val v = origDescription ?: description ?: return false

        val t = translationStore.replaceInString(v, language)
        // When the text comes back unchanged, origDescription is not set, so description itself
        // stays the source for later calls.
        if (t != v) {
            origDescription = v
            description = t
            return true
        }
        return false
    }

    /**
     * Subclasses override this to create their own type. The base version always yields a plain
     * Layer, so subclass-only fields are lost if it is not overridden.
     */
    open fun copy(): Layer {
        return Layer().let {
            copy(it)
            it
        }
    }

    /**
     * Copies every base field by reference, including id and both orig fields. Lists, maps and
     * value are shared with l, not duplicated.
     */
    fun copy(l: Layer ) {
        l.dataKey = this.dataKey
        l.type = this.type
        l.value = this.value
        l.origValue = this.origValue
        l.name = this.name
        l.constraints = this.constraints
        l.opacity = this.opacity
        l.states = this.states
        l.conditions = this.conditions
        l.action = this.action
        l.touchFeedback = this.touchFeedback
        l.borderColor = this.borderColor
        l.borderWidth = this.borderWidth
        l.hidden = this.hidden
        l.state = this.state
        l.classes = this.classes
        l.borderRadius = this.borderRadius
        l.shadowElevation = this.shadowElevation
        l.bottomRightRadius = this.bottomRightRadius
        l.bottomLeftRadius = this.bottomLeftRadius
        l.topRightRadius = this.topRightRadius
        l.topLeftRadius = this.topLeftRadius
        l.layerRotation = this.layerRotation
        l.transitionName = this.transitionName
        l.trackingKey = this.trackingKey
        l.overInsetTop = this.overInsetTop
        l.overInsetBottom = this.overInsetBottom
        l.description = this.description
        l.origDescription = this.origDescription
        l.id = this.id
    }

    /**
     * The receiver's own fields are not reassigned. The result shares their lists and JSON objects
     * by reference.
     */
    open fun merge(other: Layer): Layer {
        return copy().let {
            merge(it, other)
            it
        }
    }

    /**
     * Fields in other override result only when they are non-null. Constraints, states,
     * conditions, actions and classes must also be non-empty, so an empty list never wipes
     * inherited values. Fields not listed here (origValue and origDescription aside) are kept from result.
     */
    open fun merge(result: Layer, other: Layer) {
        other.type?.let { result.type = it}
        other.dataKey?.let { result.dataKey = it}
        // A new value clears origValue, so the next translate treats the merged value as the
        // source.
        other.value?.let {
            result.value = it
            result.origValue = null
        }
        other.name?.let { result.name = it}
        // constraints is never null, so only emptiness decides. An empty list on other keeps the
        // inherited constraints.
        if (other.constraints.isNotEmpty()) {
            result.constraints = other.constraints
        }
        other.opacity?.let { result.opacity = it}
        other.states?.takeIf { it.isNotEmpty() }?.let {  result.states = other.states }
        other.conditions?.takeIf { it.isNotEmpty() }?.let {  result.conditions = other.conditions }
        other.action?.takeIf { it.isNotEmpty() }?.let {  result.action = other.action }
        other.touchFeedback?.let { result.touchFeedback = it}
        other.borderColor?.let { result.borderColor = it}
        other.borderWidth?.let { result.borderWidth = it}
        other.hidden?.let { result.hidden = it}
        other.state?.let { result.state = it}
        other.classes?.takeIf { it.isNotEmpty() }?.let { result.classes = other.classes }
        other.borderRadius?.let { result.borderRadius = it }
        // id is merged although equals ignores it.
        other.id?.let { result.id = it}
        other.shadowElevation?.let { result.shadowElevation = it }
        other.bottomRightRadius?.let { result.bottomRightRadius = it }
        other.bottomLeftRadius?.let { result.bottomLeftRadius = it }
        other.topRightRadius?.let { result.topRightRadius = it }
        other.topLeftRadius?.let { result.topLeftRadius = it }
        other.layerRotation?.let { result.layerRotation = it }
        other.transitionName?.let { result.transitionName = it }
        other.trackingKey?.let { result.trackingKey = it }
        other.overInsetTop?.let { result.overInsetTop = it }
        other.overInsetBottom?.let { result.overInsetBottom = it }
        // Like value, a new description clears origDescription so that translation restarts from
        // it.
        other.description?.let {
            result.description = it
            result.origDescription = null
        }
    }


    companion object {
        /**
         * Chooses the concrete class from "type". A missing type is treated as unknown and falls
         * to the else branch.
         */
        fun getLayer(jsonObject: JSON): Layer  {
            return when (jsonObject.getLayerType("type") ?: LayerType.unknown) {
                LayerType.color -> ColorLayer(jsonObject)
                LayerType.image -> ImageLayer(jsonObject)
                LayerType.checkBox -> CheckBoxLayer(jsonObject)
                LayerType.segmented -> SegmentedLayer(jsonObject)
                LayerType.selectBox -> SelectBoxLayer(jsonObject)
                LayerType.textBox -> TextBoxLayer(jsonObject)
                LayerType.text -> TextLayer(jsonObject)
                LayerType.gallery -> GalleryLayer(jsonObject)
                LayerType.container -> ContainerLayer(jsonObject)
                LayerType.grid -> GridLayer(jsonObject)
                LayerType.pagination -> PaginationLayer(jsonObject)
                LayerType.slider -> SliderLayer(jsonObject)
                LayerType.insert -> InsertLayer(jsonObject)
                LayerType.video -> VideoLayer(jsonObject)
                LayerType.youTube -> YouTubeLayer(jsonObject)
                LayerType.picker -> PickerLayer(jsonObject)
                LayerType.datePicker -> DatePickerLayer(jsonObject)
                LayerType.web -> WebLayer(jsonObject)
                LayerType.barcode -> BarcodeLayer(jsonObject)
                LayerType.map -> MapLayer(jsonObject)
                LayerType.level -> LevelLayer(jsonObject)
                LayerType.ruler -> RulerLayer(jsonObject)
                // camera has no class of its own and is built as a FormLayer.
                LayerType.camera -> FormLayer(jsonObject)
                LayerType.touch -> TouchLayer(jsonObject)
                LayerType.goniometer -> GoniometerLayer(jsonObject)
                LayerType.chat -> ChatLayer(jsonObject)
                LayerType.smartList -> SmartListLayer(jsonObject)
                LayerType.speechRecognition -> SpeechRecognitionLayer(jsonObject)
                LayerType.layout -> LayoutLayer(jsonObject)
                LayerType.multiLayout -> MultiLayoutLayer(jsonObject)
                LayerType.barcodeRenderer -> BarcodeRendererLayer(jsonObject)
                LayerType.gradient -> GradientLayer(jsonObject)
                LayerType.progressBar -> ProgressBarLayer(jsonObject)
                LayerType.routing -> RoutingLayer(jsonObject)
                LayerType.pdf -> PDFLayer(jsonObject)
                LayerType.calendar -> CalendarLayer(jsonObject)
                // autoPlayGallery shares GalleryLayer with gallery.
                LayerType.autoPlayGallery -> GalleryLayer(jsonObject)
                LayerType.handwritingRecognition -> HandwritingRecognitionLayer(jsonObject)
                LayerType.stackLayout -> StackLayoutLayer(jsonObject)
                else -> Layer(jsonObject)
            }
        }
    }

    /**
     * Runtime classes must match exactly, so a base Layer never equals a subclass with the same
     * base fields. id, origValue and origDescription are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Layer

        if (dataKey != other.dataKey) return false
        if (type != other.type) return false
        if (value != other.value) return false
        if (name != other.name) return false
        if (constraints != other.constraints) return false
        if (opacity != other.opacity) return false
        if (states != other.states) return false
        if (conditions != other.conditions) return false
        if (action != other.action) return false
        if (touchFeedback != other.touchFeedback) return false
        if (borderColor != other.borderColor) return false
        if (borderWidth != other.borderWidth) return false
        if (hidden != other.hidden) return false
        if (state != other.state) return false
        if (borderRadius != other.borderRadius) return false
        if (shadowElevation != other.shadowElevation) return false
        if (bottomRightRadius != other.bottomRightRadius) return false
        if (bottomLeftRadius != other.bottomLeftRadius) return false
        if (topRightRadius != other.topRightRadius) return false
        if (topLeftRadius != other.topLeftRadius) return false
        if (layerRotation != other.layerRotation) return false
        if (transitionName != other.transitionName) return false
        if (trackingKey != other.trackingKey) return false
        if (overInsetTop != other.overInsetTop) return false
        if (overInsetBottom != other.overInsetBottom) return false
        if (description != other.description) return false
        if (classes != other.classes) return false

        return true
    }

    /**
     * Hashes exactly the fields that equals compares, so equal layers hash alike. Each null field
     * adds 0 before the next multiplication by 31.
     */
    override fun hashCode(): Int {
        var result = dataKey?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + constraints.hashCode()
        result = 31 * result + (opacity?.hashCode() ?: 0)
        result = 31 * result + (states?.hashCode() ?: 0)
        result = 31 * result + (conditions?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + (touchFeedback?.hashCode() ?: 0)
        result = 31 * result + (borderColor?.hashCode() ?: 0)
        result = 31 * result + (borderWidth?.hashCode() ?: 0)
        result = 31 * result + (hidden?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (classes?.hashCode() ?: 0)
        result = 31 * result + (borderRadius?.hashCode() ?: 0)
        result = 31 * result + (shadowElevation?.hashCode() ?: 0)
        result = 31 * result + (bottomRightRadius?.hashCode() ?: 0)
        result = 31 * result + (bottomLeftRadius?.hashCode() ?: 0)
        result = 31 * result + (topRightRadius?.hashCode() ?: 0)
        result = 31 * result + (topLeftRadius?.hashCode() ?: 0)
        result = 31 * result + (layerRotation?.hashCode() ?: 0)
        result = 31 * result + (transitionName?.hashCode() ?: 0)
        result = 31 * result + (trackingKey?.hashCode() ?: 0)
        result = 31 * result + (overInsetTop?.hashCode() ?: 0)
        result = 31 * result + (overInsetBottom?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }


}
