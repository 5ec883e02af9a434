package de.syreren.events

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.orhanobut.logger.Logger
import de.syreren.AFEvent
import de.syreren.Action
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.enums.ActionType
import de.syreren.AFNode
import de.syreren.enums.EventScope
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluateContext
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.EventContext
import de.syreren.views.IMosViewInstance
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView
import java.util.concurrent.Executors
import java.util.regex.Pattern
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

object AFEventManager {

    /**
     * While set, no further events are handled in the current run.
     */
    private var mNodeChanged = false

    /**
     * Mapping for the events that are scope app.
     */
    var mAppScopeEvents: Map<String, List<AFEvent>> = mapOf()
        private set
    /**
     * A dedicated single thread serialises access to mAppScopeEvents between coroutines.
     */
    val lockContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val equalRegex = Pattern.compile(".+==.+")
    private val unequalRegex = Pattern.compile(".+!=.+")
    private val lesserEqualRegex = Pattern.compile(".+<=.+")
    private val greaterEqualRegex = Pattern.compile(".+>=.+")
    private val lesserRegex = Pattern.compile(".+<.+")
    private val greaterRegex = Pattern.compile(".+>.+")

    /**
     * For these lifecycle types the tab-view fallback in fireEvent is never consulted.
     */
    private val buildInEvents = setOf("didStart", "nodeShown", "onFocus",
            "didEnterForeground", "resignActive", "viewDisappeared",
            "viewDisappearedBackward", EVENT_APP_DID_START, EVENT_APP_RESUMED,
            EVENT_APP_PAUSED, EVENT_VIEW_CREATED, EVENT_VIEW_RESUMED,
            EVENT_VIEW_PAUSED, EVENT_VIEW_DESTROYED, EVENT_NEW_PUSH_TOKEN)


    const val EVENT_APP_DID_START = "appDidStart"
    const val EVENT_APP_RESUMED = "appResumed"
    const val EVENT_APP_PAUSED = "appPaused"
    const val EVENT_VIEW_CREATED = "viewCreated"
    const val EVENT_VIEW_RESUMED = "viewResumed"
    const val EVENT_VIEW_PAUSED = "viewPaused"
    const val EVENT_VIEW_DESTROYED = "viewDestroyed"
    const val EVENT_NEW_PUSH_TOKEN = "newPushToken"

    data class EventResult(val success: Boolean, val affectedTables: List<String>)

    /**
     * Keeps the app-scope events of a node (the node-based views) under its url; fireEvent reads them
     * when the backend's event store has none.
     */
    fun registerEventsOfNode(node: AFNode) {
        mAppScopeEvents = mAppScopeEvents + (node.url to node.events.filter { it.scope == EventScope.app })
    }

    /**
     * Fire events of the given type.
     *
     * @param type What kind of events are to be fired
     * @param ctx Context
     * @param lifecycleOwner LifecycleOwner
     * @param mosView MosView
     * @param previewEvents Events to be fired first
     * @param mosViewInstance MosViewInstance
     * @param eventParameter Eventparameter
     * @return Whether the event has been processed
     */
    @JvmOverloads
    suspend fun fireEvent(type: String,
                          ctx: Context,
                          lifecycleOwner: LifecycleOwner?,
                          mosView: MosView?,
                          previewEvents: List<AFEvent>?,
                          mosViewInstance: IMosViewInstance?,
                          eventParameter: JSON? = null,
                          layerView: LayerView? = null): EventResult {
        /**
         * Reset per fire. Once mNodeChanged is set, handleEvents stops every remaining event in
         * this call, including later scopes. Because this object is shared, overlapping calls also
         * reset each other's flag.
         */
        mNodeChanged = false
        var success = false
        var affectedTables = listOf<String>()
        /**
         * Preview events run before all scoped events, and their result seeds success and
         * affectedTables.
         */
        if (previewEvents != null) {
            val result =
                    handleEvents(type, previewEvents, ctx, lifecycleOwner, mosView, eventParameter, layerView, mosViewInstance)
            success = result.success
            affectedTables = result.affectedTables
        }
        var appScopeEvents: List<AFEvent>? = null
        val mos = ctx.applicationContext as? Mos
        appScopeEvents = mos?.backendService?.eventStore?.getAllEvents()
        /**
         * Events from the backend store take precedence. The in-memory mAppScopeEvents map is only
         * used when the store yields nothing.
         */
        if (appScopeEvents.isNullOrEmpty()) {
            // mAppScopeEvents is snapshotted on the single-threaded lockContext so that iteration
            // does not see a concurrent replacement.
            val events = withContext(lockContext) {
                mAppScopeEvents.values.toList()
            }
            for (e in events) {
                val result =
                        handleEvents(type, e, ctx, lifecycleOwner, mosView, eventParameter, layerView, mosViewInstance)
                if (result.success) {
                    success = true
                }
                affectedTables += result.affectedTables
            }
        } else {
            val result =
                    handleEvents(type, appScopeEvents, ctx, lifecycleOwner, mosView, eventParameter, layerView, mosViewInstance)
            if (result.success) {
                success = true
            }
            affectedTables += result.affectedTables
        }
        affectedTables = affectedTables.distinct()

        try {
            // App-scope events were already handled above, so they are filtered out here to avoid
            // running them twice.
            val tableScopeEvents = mosView?.events?.toList()?.filter { it.scope != EventScope.app }
            if (tableScopeEvents != null) {
                val result =
                        handleEvents(type, tableScopeEvents, ctx, lifecycleOwner, mosView, eventParameter, layerView, mosViewInstance)
                if (result.success) {
                    success = true
                }
                affectedTables += result.affectedTables
            }
            affectedTables = affectedTables.distinct()
            val viewScopeEvents = (ctx as? MosActivity)?.viewEvents ?: arrayListOf()
            val result =
                    handleEvents(type, viewScopeEvents, ctx, lifecycleOwner, mosView, eventParameter, layerView, mosViewInstance)
            if (result.success) {
                success = true
            }
            affectedTables += result.affectedTables
            affectedTables = affectedTables.distinct()
            // Tab-view events are only a fallback. They run only if nothing handled the event yet
            // and the type is not one of the built-in lifecycle events.
            if (success) {
                return EventResult(success, affectedTables)
            } else if (type in buildInEvents) {
                return EventResult(success, affectedTables)
            }
            val tabViewScopeEvents = (ctx as? MosActivity)?.tabViewEvents ?: arrayListOf()
            val tabViewResult =
                    handleEvents(type, tabViewScopeEvents, ctx, lifecycleOwner, mosView, eventParameter, layerView, mosViewInstance)
            if (tabViewResult.success) {
                success = true
            }
            affectedTables += tabViewResult.affectedTables
            affectedTables = affectedTables.distinct()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return EventResult(success, affectedTables)
    }

    /**
     * Fire the events of the given type.
     *
     * @param type What type of events shall execute
     * @param events All events that may belong to this type
     * @param ctx The context
     * @param eventParameter Additional parameter for the event
     * @param lifecycleOwner LifecycleOwner that performs the event processing
     * @param mosView Currently considered view
     * @param layerView Set if an layerview and thus a child view should be considered against an mosview
     * @param mosViewInstance Current displayed view
     * @return Event processed or not
     */
    private suspend fun handleEvents(type: String,
                                     events: List<AFEvent>,
                                     ctx: Context,
                                     lifecycleOwner: LifecycleOwner?,
                                     mosView: MosView?,
                                     eventParameter: JSON?,
                                     layerView: LayerView?,
                                     mosViewInstance: IMosViewInstance?): EventResult {
        var success = false
        var affectedTables = listOf<String>()
        // toList iterates over a copy, so actions that modify the event list do not disturb this
        // loop.
        for (e in events.toList()) {
            if (mNodeChanged) {
                break
            }
            if (e.eventType != null && e.eventType == type) {
                val leadingDelimiter = e.leadingDelimiter
                val trailingDelimiter = e.trailingDelimiter
                // Custom delimiters are only used when both are set; otherwise the default "{{"
                // and "}}" apply.
                val eventDelimiter = if (leadingDelimiter != null && trailingDelimiter != null) {
                    listOf(Pair(leadingDelimiter, trailingDelimiter))
                } else {
                    listOf(Pair("{{", "}}"))
                }
                val result: EventResult
                if (conditionsMet(e, ctx, eventParameter)) {
                    result = processActions(e.actions, ctx, lifecycleOwner, mosView, eventParameter, layerView, eventDelimiter, mosViewInstance)
                } else {
                    result =
                            processActions(e.elseActions, ctx, lifecycleOwner, mosView, eventParameter, layerView, eventDelimiter, mosViewInstance)
                }
                affectedTables += result.affectedTables
                affectedTables = affectedTables.distinct()
                if (result.success) {
                    success = true
                }
            }
        }
        return EventResult(success, affectedTables)
    }

    /**
     * Check if there is an app scope event with the given name.
     */
    suspend fun hasAppEvent(ctx: Context, event: String): Boolean {
        var appScopeEvents: List<AFEvent>? = null
        val mos = ctx.applicationContext as? Mos
        appScopeEvents = mos?.backendService?.eventStore?.getAllEvents()
        // This only checks the backend store; mAppScopeEvents is not consulted here.
        return appScopeEvents?.find { it.eventType == event } != null
    }

    /**
     * Calculates whether the event's conditions are met.
     *
     * @param e Event to be checked
     * @param eventParameter Eventparameter
     * @param ctx Context
     * @return If conditions met or not
     */
    private suspend fun conditionsMet(e: AFEvent, ctx: Context, eventParameter: JSON?): Boolean {
        // Structured conditions are only evaluated for a BaseActivity. With any other context, or
        // without conditions, the event falls back to the string condition.
        return if (e.conditions != null && ctx is BaseActivity) {
            val evaluable = Evaluable(JSON(e.conditions!!))
            val evaluateContext = EvaluateContext(ctx, eventParameter?.toJSONString(), null, null)
            val result = evaluable.evaluate(evaluateContext)
            // Only the exact string "true" counts as met; any other result selects elseActions.
            result == "true"
        } else {
            evaluateCondition(e.condition, ctx)
        }
    }

    /**
     * Process the given Actions for the given parameters. Used to process the actions as well as the elseActions of AFEvents.
     *
     * @param actions Actions to process
     * @param ctx Context
     * @param lifecycleOwner LifecycleOwner that performs the processing
     * @param mosView Currently considered view
     * @param layerView Set if an layerview and thus a child view should be considered against an mosview
     * @param eventParameter Eventparameter
     * @param delimiters Delimiters used in format expressions
     * @param mosViewInstance Current displayed view
     * @return Result of the processing with the affected tables
     */
    private suspend fun processActions(actions: List<Action>,
                                       ctx: Context,
                                       lifecycleOwner: LifecycleOwner?,
                                       mosView: MosView?,
                                       eventParameter: JSON?,
                                       layerView: LayerView?,
                                       delimiters: List<Pair<String, String>>,
                                       mosViewInstance: IMosViewInstance?): EventResult {
        var eventDelimiter = delimiters
        var success = false
        val context = EventContext(action = null, parameter = null, dynamicParams = null,
                dynamicParamsLeadingDelimiter = null, dynamicParamsTrailingDelimiter = null,
                ctx = ctx, lifecycleOwner = lifecycleOwner, mosView = mosView
                ?: MosView(), layerView = layerView, mosViewInstance = mosViewInstance, data = null,
                eventParameter = eventParameter, delimiters = eventDelimiter)

        // A switchState action brackets the whole action run with startAction and endAction on the
        // root ContainerView.
        val hasSwitchState = actions.any { it.type == ActionType.switchState }
        if (hasSwitchState) (mosViewInstance?.layoutRoot as? ContainerView)?.startAction()
        for (a in actions.toList()) {
            val actionContext = EventContext(action = a.type, parameter = a.params, dynamicParams = a.dynamicParams, ctx = context.ctx,
                    lifecycleOwner = context.lifecycleOwner, mosView = context.mosView, layerView = context.layerView,
                    mosViewInstance = context.mosViewInstance, data = context.data, eventParameter = context.eventParameter,
                    delimiters = eventDelimiter, dynamicParamsLeadingDelimiter = a.leadingDelimiter, dynamicParamsTrailingDelimiter = a.trailingDelimiter)
            val result = AFEventHandling.handleAction(actionContext)
            // Success is set once any action has run, even if that action returned false.
            success = true
            context.addAffectedTables(actionContext.affectedTables)
            // A failing action stops the remaining actions of this list, but its affected tables
            // have already been recorded.
            if (!result) {
                break
            } else {
                // An action may change the delimiters, and later actions in the same list use
                // them.
                eventDelimiter = actionContext.delimiters
            }
        }
        // endAction is only reached on normal completion. An exception from an action skips it.
        if (hasSwitchState) (mosViewInstance?.layoutRoot as? ContainerView)?.endAction()
        return EventResult(success, context.affectedTables)
    }

    /**
     * Evaluates a condition of the form "[a==b]", negated by a leading "!".
     *
     * @param condition Condition expression
     *
     * @return Condition met or not
     */
    private fun evaluateCondition(condition: String?, ctx: Context): Boolean {
        // An empty or null condition means the event always runs its main actions.
        if (condition.isNullOrEmpty()) {
            return true
        }
        var isConditionMet = false
        // Only the text between the first "[" and the last "]" is evaluated. A condition without
        // brackets evaluates to false, or to true when it starts with "!".
        val m = Pattern.compile("\\[.+]").matcher(condition)
        if (m.find()) {
            val conditionStr: String = condition.substring(m.start() + 1, m.end() - 1)
            isConditionMet = getValue(conditionStr, ctx)
        }
        // The "!" check looks at the whole string, so "![a==b]" negates the bracketed result.
        return if (condition.startsWith("!")) {
            !isConditionMet
        } else {
            isConditionMet
        }
    }

    /**
     * Get the value of the given condition string.
     *
     * @param s Condition String
     * @return Condition met or not
     */
    private fun getValue(s: String, ctx: Context): Boolean {
        var value = false

        // Operators are tested in this order because each pattern only needs the symbol somewhere
        // inside. "a<=b" also matches "<", so "<=" and ">=" must come before "<" and ">". "a!=b"
        // cannot match "==", but "a>=b==c" is taken as an equality.
        if (equalRegex.matcher(s).matches()) {
            // The limit of 2 keeps any further "==" inside the right operand, so "x==y==z"
            // compares "x" with "y==z".
            val values = s.split("==".toRegex(), 2).toTypedArray()
            val first = getValueOfPart(values[0], ctx)
            val last = getValueOfPart(values[1], ctx)
            // A part that resolves to null never counts as equal. This applies even when both
            // sides are null, for example when a form field is missing on either side.
            value = first != null && first == last
        } else if (unequalRegex.matcher(s).matches()) {
            val values = s.split("!=".toRegex(), 2).toTypedArray()
            val first = getValueOfPart(values[0], ctx)
            val last = getValueOfPart(values[1], ctx)
            // A null left side makes "!=" false as well, so a missing value satisfies neither "=="
            // nor "!=".
            value = first != null && first != last
        } else if (lesserEqualRegex.matcher(s).matches()) {
            val values = s.split("<=".toRegex(), 2).toTypedArray()
            val first = getLongOfPart(values[0], ctx)
            val last = getLongOfPart(values[1], ctx)
            // Numeric comparisons treat missing or unparsable parts as 0. For example,
            // "formData:age<=17" holds when the field is absent.
            value = first <= last
        } else if (greaterEqualRegex.matcher(s).matches()) {
            val values = s.split(">=".toRegex(), 2).toTypedArray()
            val first = getLongOfPart(values[0], ctx)
            val last = getLongOfPart(values[1], ctx)
            value = first >= last
        } else if (lesserRegex.matcher(s).matches()) {
            val values = s.split("<".toRegex(), 2).toTypedArray()
            val first = getLongOfPart(values[0], ctx)
            val last = getLongOfPart(values[1], ctx)
            value = first < last
        } else if (greaterRegex.matcher(s).matches()) {
            val values = s.split(">".toRegex(), 2).toTypedArray()
            val first = getLongOfPart(values[0], ctx)
            val last = getLongOfPart(values[1], ctx)
            value = first > last
        } else if (s.startsWith("userSetting:")) {
            // 12 is the length of "userSetting:", so the rest of the string is the preference key.
            val key = s.substring(12)
            value = SystemHelper.getSharedPrefBoolean(ctx, key)
        }

        return value
    }

    /**
     * Get the value of a part of the condition expression.
     *
     * @param value Part_vale
     * @return Value of part, null if not exists
     */
    private fun getValueOfPart(value: String?, ctx: Context): String? {
        if (value == null) {
            return null
        } else if (value.startsWith("formData:")) {
            // 9 is the length of "formData:". Form data is only read when the context is a
            // MosActivity; otherwise the part is null.
            val key = value.substring(9)
            return (ctx as? MosActivity)?.getFormData(null)?.getString(key)
        } else if (value.startsWith("userSetting:")) {
            val key = value.substring(12)
            return SystemHelper.getSharedPrefString(ctx, key, null)
        } else {
            return value
        }
    }

    /**
     * Get the value of a part of the condition expression as a long value.
     *
     * @param value Part_vale
     * @return Value of part, 0 if not exists
     */
    private fun getLongOfPart(value: String?, ctx: Context): Long {
        if (value == null) {
            return 0
        } else if (value.startsWith("formData:")) {
            val key = value.substring(9)
            val string = (ctx as? MosActivity)?.getFormData(null)?.getString(key)
            return string?.toLongOrNull() ?: 0
        } else if (value.startsWith("userSetting:")) {
            val key = value.substring(12)
            // The default "0" makes a missing preference compare as 0, matching the other
            // fallbacks here.
            val string = SystemHelper.getSharedPrefString(ctx, key, "0")
            return string?.toLongOrNull() ?: 0
        } else {
            var v: Long = 0
            try {
                // A non-numeric literal is logged and treated as 0.
                v = value.toLong()
            } catch (e: NumberFormatException) {
                Logger.e(e, "No long given")
            }

            return v
        }
    }
}
