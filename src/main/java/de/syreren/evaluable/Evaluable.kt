/*
 * Builds, from one JSON description, a tree of Evaluable nodes with nested values, conditions and
 * transform operands parsed once, so evaluate mostly walks fields. evaluate takes one of three
 * paths: a non-object node joins its list items or gives its literal; a node with a mode runs
 * check, then picks trueValue or falseValue; any other node reads its source or nested value and
 * passes it through the transforms. registerListener walks the same nested fields and hooks each
 * source a node reads, so a change anywhere in the tree reaches one listener. The companion turns
 * camel-case names into enum constants and writes whole numbers without a fraction.
 */
package de.syreren.evaluable

import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.events.actions.RequestPermission
import de.syreren.utils.AppStates
import de.syreren.utils.DateManager
import de.syreren.utils.DeviceStates
import de.syreren.utils.FormatHelper
import de.syreren.utils.GeoHelper
import de.syreren.utils.PlaybackManager
import de.syreren.utils.ScreenStates
import de.syreren.utils.SystemHelper
import de.syreren.utils.UserStates
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.LayerViewFinder
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.withContext

/**
 * A value or a condition given as JSON, evaluated against an [EvaluateContext]:
 * - a plain value (text, number, boolean) is its own result; a list joins the results of its items;
 * - "context" ([Context], e.g. "userSetting") with "key" reads the value from that source; without a
 *   context, "value" gives it (a plain value or a nested evaluable);
 * - "transforms" ([Transform], each {"type", "value", …}) change the value in list order;
 * - "mode" ([Mode]) makes it a condition: the value against "compare", or the nested "conditions" for
 *   and/or/not. A condition gives "trueValue" or "falseValue" ("true" / "false" when not set); the
 *   yes/no states of a context (device, app, audio player, permission, capability) give them too.
 */
@OptIn(ExperimentalCoroutinesApi::class, ObsoleteCoroutinesApi::class)
class Evaluable(json: JSON) {

    /**
     * One transform: type is null when the name matches no Transform constant, params is the whole
     * step object for options such as "format" or "search", and value is the operand evaluable.
     */
    private class Step(val type: Transform?, val params: JSON, val value: Evaluable?)

    /**
     * A null map is taken to mean the JSON is no object; then evaluate uses only items or literal.
     */
    private val map = json.toMap()
    /**
     * Each element of a list becomes its own Evaluable, so a list may mix plain text with nested
     * evaluables.
     */
    private val items: List<Evaluable>? = if (map == null) json.toList()?.map { Evaluable(JSON(it)) } else null
    /**
     * Anything that is neither object nor list is kept as its JSON text and returned as it is.
     */
    private val literal: String? = if (map == null && items == null) json.toJSONString() else null
    /**
     * The raw JSON stays at hand for options that only some contexts read, such as "table",
     * "layer", "format" or "latitude".
     */
    private val params = json
    /**
     * An unknown context name gives null, and the node then falls back to "value".
     */
    private val source: Context? = json.getString("context")?.let { enumOf<Context>(it) }
    private val key: String? = json.getString("key")
    private val value: Evaluable? = json.getJSON("value")?.let { Evaluable(it) }
    private val mode: Mode? = json.getString("mode")?.let { enumOf<Mode>(it) }
    private val compare: Evaluable? = json.getJSON("compare")?.let { Evaluable(it) }
    /**
     * Missing conditions become an empty list, which check reads as true for and, false for or.
     */
    private val conditions: List<Evaluable> = json.getJSONList("conditions")?.map { Evaluable(it) } ?: emptyList()
    private val transforms: List<Step> = json.getJSONList("transforms")?.map { step ->
        Step(step.getString("type")?.let { enumOf<Transform>(it) }, step, step.getJSON("value")?.let { Evaluable(it) })
    } ?: emptyList()
    private val trueValue: Evaluable? = json.getJSON("trueValue")?.let { Evaluable(it) }
    private val falseValue: Evaluable? = json.getJSON("falseValue")?.let { Evaluable(it) }

    /**
     * The result as text; null when the source has no such value.
     */
    suspend fun evaluate(context: EvaluateContext): String? {
        if (map == null) {
            // Null item results are dropped before joining: items "a", one whose source has no
            // value, and "b" give "ab".
            return items?.mapNotNull { it.evaluate(context) }?.joinToString("") ?: literal
        }
        if (mode != null) {
            val result = check(context)
            // Without a branch for the outcome, or when that branch itself gives null, the result
            // is the plain "true" or "false".
            return (if (result) trueValue else falseValue)?.evaluate(context) ?: result.toString()
        }
        return getValue(context)
    }

    /**
     * What a yes state gives; inside a condition the state stays the plain "true" it is compared as.
     */
    internal suspend fun trueVal(context: EvaluateContext): String {
        // Only a node without a mode uses its own branches here; a condition keeps "true" so
        // compare sees it, and evaluate then picks the branch from the outcome.
        return if (mode == null) trueValue?.evaluate(context) ?: "true" else "true"
    }

    /**
     * Mirror of trueVal for the no state.
     */
    internal suspend fun falseVal(context: EvaluateContext): String {
        return if (mode == null) falseValue?.evaluate(context) ?: "false" else "false"
    }

    /**
     * Calls the listener when a source this evaluable reads from changes. keepObserver keeps a query
     * observer after its first change.
     */
    suspend fun registerListener(context: EvaluateContext, listener: suspend () -> Boolean, keepObserver: Boolean = false) {
        // Every nested evaluable registers first, so the one listener covers sources read anywhere
        // below this node.
        val nested = listOfNotNull(value, compare, trueValue, falseValue) + conditions +
                transforms.mapNotNull { it.value } + (items ?: emptyList())
        nested.forEach { it.registerListener(context, listener, keepObserver) }
        // A node without a context has nothing of its own to observe.
        val source = source ?: return
        // A missing key is handed on as an empty string, as read does.
        val key = key ?: ""
        val ctx = context.context
        val app = ctx.applicationContext as? Mos
        val activity = ctx as? MosActivity
        when (source) {
            Context.USER_SETTING -> app?.registerSettingsListener(key, listener)
            Context.DEVICE -> DeviceStates.registerListener(ctx, key, listener)
            Context.FORM -> activity?.registerFormListener(context.tabIndex, listener)
            Context.APP -> AppStates.registerListener(ctx, key, listener)
            Context.AUDIO_PLAYER -> PlaybackManager.registerListener(key, listener)
            // Needs both the layer the evaluation started from and a "layer" name; without either
            // nothing is registered.
            Context.LAYER_STATUS -> context.layer?.let { layer ->
                registerLayerStateListener(layer, params.getString("layer") ?: return, key, listener)
            }
            // Without an "interval" the default 60000 is used; the listener goes over in a
            // WeakReference, which alone does not keep it alive.
            Context.DATE -> DateManager.registerListener(params.getLong("interval") ?: 60000L, WeakReference(listener), true)
            Context.QUERY -> {
                // The activity is the lifecycle owner for the observer, so a query outside a
                // BaseActivity is not watched.
                val baseActivity = ctx as? BaseActivity ?: return
                val liveData = app?.backendService?.database?.registerLiveData(
                    params.getString("table") ?: return, params.getString("query") ?: return,
                    params.getListString("params")?.toTypedArray(), baseActivity
                ) ?: return
                // LiveData observers may only be added on the main thread.
                withContext(Dispatchers.Main) {
                    // The observer holds the activity and the listener only through weak
                    // references.
                    liveData.observe(baseActivity, EvaluableLiveDataObserver(WeakReference(baseActivity), liveData, WeakReference(listener), keepObserver))
                }
            }
            Context.PERMISSION -> SystemHelper.registerPermissionListener(listener)
            Context.NAMED_FORM -> app?.addNamedFormListener(params.getString("form") ?: return, key, listener)
            Context.TAB_VIEW -> activity?.registerTabListener(listener)
            Context.DISTANCE -> app?.addLocationListener(listener)
            Context.VARIABLE -> app?.addGlobalVariableListener(key, listener)
            // parameters, data, screen, user and capabilities don't change while a view is shown
            Context.PARAMETER, Context.DATA, Context.SCREEN, Context.USER, Context.CAPABILITY -> {}
        }
    }

    private suspend fun check(context: EvaluateContext): Boolean {
        return when (val mode = mode) {
            // All conditions must hold; with none the result is true.
            Mode.AND -> conditions.all { it.check(context) }
            // One holding condition suffices; with none the result is false.
            Mode.OR -> conditions.any { it.check(context) }
            // Negates the first condition, or "value" when there is none; with neither, null
            // differs from true and the result is true.
            Mode.NOT -> (conditions.firstOrNull() ?: value)?.check(context) != true
            // A node without a mode counts as true only when its result is exactly "true"; "1" or
            // "TRUE" count as false.
            null -> evaluate(context) == "true"
            else -> compare(mode, getValue(context), compare?.evaluate(context))
        }
    }

    private fun compare(mode: Mode, value: String?, other: String?): Boolean {
        // EXISTS ignores "compare" and only asks whether the value is there.
        if (mode == Mode.EXISTS) return value != null
        // With a side missing only equality can hold: two nulls are equal, and every ordering,
        // prefix or regex mode is false.
        if (value == null || other == null) {
            return when (mode) {
                Mode.EQUALS -> value == other
                Mode.NOT_EQUALS -> value != other
                else -> false
            }
        }
        // numbers are compared as numbers, everything else as text
        val number = value.toDoubleOrNull()
        val otherNumber = other.toDoubleOrNull()
        // Both sides must parse as numbers for numeric order: "10" against "9" is greater, but
        // "10" against "9a" compares as text and is less, since '1' sorts before '9'.
        val order = if (number != null && otherNumber != null) number.compareTo(otherNumber) else value.compareTo(other)
        return when (mode) {
            // Numeric order makes "1.0" equal to "1".
            Mode.EQUALS -> order == 0
            Mode.NOT_EQUALS -> order != 0
            // The prefix and suffix tests work on the text even when both sides are numbers.
            Mode.STARTS_WITH -> value.startsWith(other)
            Mode.ENDS_WITH -> value.endsWith(other)
            Mode.GREATER_THAN -> order > 0
            Mode.GREATER_EQUALS -> order >= 0
            Mode.LESS_THAN -> order < 0
            Mode.LESS_EQUALS -> order <= 0
            // The compare value is the pattern, and a match anywhere in the value is enough unless
            // the pattern is anchored.
            Mode.MATCHES_REGEX -> Regex(other).containsMatchIn(value)
            else -> false
        }
    }

    private suspend fun getValue(context: EvaluateContext): String? {
        // A source wins over "value"; a node with a context never evaluates its nested value here.
        var result = if (source != null) read(source, context) else value?.evaluate(context)
        // Transforms run in list order on the previous result; a null result passes through every
        // step except FALLBACK.
        for (step in transforms) {
            result = transform(step, result, context)
        }
        return result
    }

    private suspend fun read(source: Context, context: EvaluateContext): String? {
        // Flat sources take the raw key, an empty string when it is missing.
        val key = key ?: ""
        // a dotted key such as "address.city" is a nested path; no key gives the whole object
        val path = this.key?.split(".")?.toTypedArray() ?: emptyArray()
        val ctx = context.context
        val app = ctx.applicationContext as? Mos
        val activity = ctx as? MosActivity
        return when (source) {
            Context.USER_SETTING -> SystemHelper.getSharedPrefString(ctx, key, null)
            // Device, app and audio states get lambdas that give this node's yes and no texts.
            Context.DEVICE -> DeviceStates.getState(ctx, key, { getDeviceStateTrue(context) }, { getDeviceStateFalse(context) })
            Context.PARAMETER -> JSON(context.parameter).getString(*path)
            Context.FORM -> activity?.getFormValue(key, context.tabIndex)
            // App, screen and user states need a BaseActivity; in any other context they give
            // null.
            Context.APP -> (ctx as? BaseActivity)?.let { AppStates.getState(it, key, { getAppStateTrue(context) }, { getAppStateFalse(context) }) }
            Context.AUDIO_PLAYER -> PlaybackManager.getState(key, false, { getAudioStateTrue(context) }, { getAudioStateFalse(context) })
            Context.SCREEN -> (ctx as? BaseActivity)?.let { ScreenStates.getState(it, key) }
            Context.USER -> (ctx as? BaseActivity)?.let { UserStates.getState(it, key) }
            Context.LAYER_STATUS -> {
                // Null without the starting layer; the named layer is searched from it and asked
                // for the field under key.
                val start = context.layer ?: return null
                findLayer(start, params.getString("layer") ?: return null)?.getField(key, start)
            }
            Context.DATA -> context.data?.getString(*path)
            // now, as the universal date (UTC) or, with a "format", in the device's time zone
            Context.DATE -> {
                val format = params.getString("format")
                // An explicit "timeZone" overrides both zone defaults.
                FormatHelper.formatDate(Date(), format ?: UNIVERSAL_DATE,
                    params.getString("timeZone") ?: if (format == null) "UTC" else TimeZone.getDefault().id)
            }
            Context.QUERY -> {
                // A missing table, query or activity gives null before the database is touched.
                val rows = app?.backendService?.database?.query(
                    params.getString("table") ?: return null, params.getString("query") ?: return null,
                    params.getListString("params")?.toTypedArray(), ctx as? Activity ?: return null
                ) ?: return null
                // without a key the number of rows
                if (this.key == null) rows.size.toString() else rows.firstOrNull()?.getString(*path)
            }
            // Unknown permission names give null; every Android permission behind the name must be
            // granted for the yes text.
            Context.PERMISSION -> permissionData[key]?.let { permissions ->
                if (permissions.all { ctx.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) trueVal(context) else falseVal(context)
            }
            // Only the names in capabilityData are known; any other gives null.
            Context.CAPABILITY -> capabilityData[key]?.let {
                if (ctx.packageManager.hasSystemFeature(it)) trueVal(context) else falseVal(context)
            }
            Context.NAMED_FORM -> app?.getForm(params.getString("form") ?: return null)?.getString(*path)
            Context.TAB_VIEW -> activity?.getTabField(key, context.tabIndex)
            Context.DISTANCE -> {
                // Latitude and longitude are themselves evaluables; either one missing or not a
                // number gives null.
                val latitude = params.getJSON("latitude")?.let { Evaluable(it).evaluate(context) }?.toDoubleOrNull() ?: return null
                val longitude = params.getJSON("longitude")?.let { Evaluable(it).evaluate(context) }?.toDoubleOrNull() ?: return null
                // a fresh fix arriving later tells the location listeners, which evaluate again
                val location = GeoHelper.getCurrentLocationWithUpdate(ctx, params.getString("accuracy") ?: "medium") {
                    app?.informLocationListeners()
                }?.location ?: return null
                val distance = FloatArray(1)
                // distanceBetween writes the distance in metres into the first array slot.
                Location.distanceBetween(location.latitude, location.longitude, latitude, longitude, distance)
                // format drops a zero fraction, so a distance of exactly 250 reads "250".
                format(distance[0].toDouble())
            }
            Context.VARIABLE -> app?.getGlobalVariable(key)
        }
    }

    private suspend fun findLayer(start: LayerView, name: String): LayerView? {
        // Start itself when it can search, else its container, else its grid; if that is no
        // LayerViewFinder, the layer is not found.
        val finder = if (start is LayerViewFinder) start else start.container ?: start.grid
        return (finder as? LayerViewFinder)?.getViewByName(name, emptyList(), false)
    }

    private suspend fun transform(step: Step, input: String?, context: EvaluateContext): String? {
        // The operand is evaluated before the type is looked at, so it is computed even for
        // transforms that ignore it.
        val operand = step.value?.evaluate(context)
        val params = step.params
        // Checked before the null guard, because FALLBACK is the one step that acts on a missing
        // or empty input.
        if (step.type == Transform.FALLBACK) {
            return if (input.isNullOrEmpty()) operand else input
        }
        // Every other transform turns a null input into null.
        val value = input ?: return null
        return when (step.type) {
            // Both sides must be numbers or the result is null: "7" with operand "2" gives "3.5"
            // for DIV and "1" for MOD.
            Transform.ADD, Transform.SUB, Transform.MUL, Transform.DIV, Transform.MOD -> {
                val a = value.toDoubleOrNull() ?: return null
                val b = operand?.toDoubleOrNull() ?: return null
                format(when (step.type) {
                    Transform.ADD -> a + b
                    Transform.SUB -> a - b
                    Transform.MUL -> a * b
                    Transform.DIV -> a / b
                    else -> a % b
                })
            }
            // from "format" to the universal date (UTC) that the date context gives and formatDate reads
            Transform.PARSE_DATE -> try {
                // Locale.US keeps parsing independent of the device language; the input is read in
                // "timeZone" or else the device zone.
                SimpleDateFormat(params.getString("format") ?: UNIVERSAL_DATE, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone(params.getString("timeZone") ?: TimeZone.getDefault().id)
                }.parse(value)?.let { FormatHelper.formatDate(it, UNIVERSAL_DATE, "UTC") }
            } catch (e: Exception) {
                null
            }
            // The value is read as the universal date first, then through
            // FormatHelper.stringToDate, and written in "format" and the device zone unless
            // "timeZone" says otherwise.
            Transform.FORMAT_DATE -> FormatHelper.formatDate(
                FormatHelper.parseUniversalDate(value) ?: FormatHelper.stringToDate(value),
                params.getString("format") ?: UNIVERSAL_DATE,
                params.getString("timeZone") ?: TimeZone.getDefault().id
            )
            // Replaces every literal occurrence; without "search" the value stays, without an
            // operand the matches are removed.
            Transform.REPLACE -> value.replace(params.getString("search") ?: return value, operand ?: "")
            // The regex form of REPLACE; group references such as "$1" in the operand insert
            // captured text.
            Transform.REPLACE_REGEX -> Regex(params.getString("search") ?: return value).replace(value, operand ?: "")
            Transform.APPEND -> value + (operand ?: "")
            // Non-numbers give null; the operand is the digit count, default 0, and halves round
            // away from zero: "2.345" with 2 gives "2.35".
            Transform.ROUND_TO_DIGITS -> value.toDoubleOrNull()?.let {
                BigDecimal.valueOf(it).setScale(operand?.toIntOrNull() ?: 0, RoundingMode.HALF_UP).toPlainString()
            }
            Transform.SUB_STRING -> {
                // The start and the end are clamped to the text: "abcdef" with start 2 and length
                // 10 gives "cdef", and a negative length gives an empty string.
                val start = (params.getInteger("start") ?: 0).coerceIn(0, value.length)
                val end = params.getInteger("length")?.let { (start + it).coerceIn(start, value.length) } ?: value.length
                value.substring(start, end)
            }
            // The separator is the operand or a comma, and an index past the parts gives null:
            // "a,b,c" with index 1 gives "b".
            Transform.SPLIT -> value.split(operand ?: ",").getOrNull(params.getInteger("index") ?: 0)
            Transform.ADD_UNIT -> addUnit(value, params)
            Transform.TRANSLATE -> {
                val ctx = context.context
                (ctx.applicationContext as? Mos)?.backendService?.translationStore
                    ?.getTranslation(value, SystemHelper.getLanguage(ctx)) ?: value
            }
            // Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits.
            Transform.HASH -> MessageDigest.getInstance(params.getString("algorithm") ?: "SHA-256")
                .digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
            // Unknown transform types pass the value through unchanged.
            Transform.FALLBACK, null -> value
        }
    }

    /**
     * Writes a number with the first of the "units" whose min/max range holds it: scaled by its
     * factor, rounded to its decimal places, with its decimal point and its unit appended.
     */
    private fun addUnit(value: String, params: JSON): String {
        // Text that is no number is returned unchanged.
        val number = value.toDoubleOrNull() ?: return value
        // min is inclusive and max exclusive; when no unit matches, the value is returned
        // unchanged.
        val unit = params.getJSONList("units")?.map {
            UnitDefinition(it.getString("unit"), it.getString("point"), it.getDouble("factor"),
                it.getInteger("decimalPlaces"), it.getDouble("min"), it.getDouble("max"))
        }?.firstOrNull { (it.min == null || number >= it.min) && (it.max == null || number < it.max) } ?: return value
        // Example: 1523 with units {max 1000, " m"} and {min 1000, factor 0.001, decimalPlaces 1,
        // point ",", " km"} picks the second, scales to 1.523 and gives "1,5 km".
        val scaled = number * (unit.factor ?: 1.0)
        val text = unit.decimalPlaces?.let {
            BigDecimal.valueOf(scaled).setScale(it, RoundingMode.HALF_UP).toPlainString()
        } ?: format(scaled)
        // The point replaces every dot and defaults to the dot itself.
        return text.replace(".", unit.point ?: ".") + (unit.unit ?: "")
    }

    companion object {
        /**
         * Default layout for the date context, the PARSE_DATE output and FORMAT_DATE.
         */
        private const val UNIVERSAL_DATE = "yyyy-MM-dd HH:mm:ss"

        /**
         * The Android permissions behind each permission name, the same that requestPermission asks for.
         */
        val permissionData: Map<String, Array<String>> by lazy { RequestPermission().permissionData }

        /**
         * The system feature behind each capability name.
         */
        val capabilityData: Map<String, String> = mapOf(
            "location" to PackageManager.FEATURE_LOCATION,
            "camera" to PackageManager.FEATURE_CAMERA_ANY,
            "nfc" to PackageManager.FEATURE_NFC
        )

        /**
         * Names are written in camel case ("userSetting", "greaterEquals") for the constants
         * (USER_SETTING, GREATER_EQUALS).
         */
        private inline fun <reified T : Enum<T>> enumOf(name: String): T? {
            // An underscore goes before each capital that follows a lowercase letter or digit, so
            // "greaterEquals" becomes GREATER_EQUALS; a name with no matching constant gives null.
            val constant = name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").uppercase(Locale.ROOT)
            return enumValues<T>().firstOrNull { it.name == constant }
        }

        // whole numbers without a fraction, as JSON writes them
        private fun format(number: Double): String {
            // 3.0 becomes "3", while 2.5 stays "2.5".
            return if (number % 1.0 == 0.0) number.toLong().toString() else number.toString()
        }
    }
}
