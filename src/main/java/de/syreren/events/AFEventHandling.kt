package de.syreren.events

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import com.orhanobut.logger.Logger
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.TemplateManager
import de.syreren.enums.ActionType
import de.syreren.evaluable.Evaluable
import de.syreren.evaluable.EvaluateContext
import de.syreren.events.actions.Action
import de.syreren.events.actions.ShowMessageAction
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.context.EventContext
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Helper functions for handling events or formating strings.
 */
object AFEventHandling {
    /**
     * Maps each ActionType to at most one handler, so registering the same type again replaces the
     * earlier handler. A type with no entry is skipped silently by handleAction.
     */
    private val actions: MutableMap<ActionType, Action> = LinkedHashMap()

    /**
     * Each pattern captures lazily up to the first ';', so "package=a.b;category=c;" gives "a.b"
     * for this pattern.
     */
    private val packagePattern = Pattern.compile("package=(.*?);")
    private val actionPattern = Pattern.compile("action=(.*?);")
    private val categoryPattern = Pattern.compile("category=(.*?);")
    private val componentPattern = Pattern.compile("component=(.*?);")
    private val schemePattern = Pattern.compile("scheme=(.*?);")

    /**
     * Registers action which can be called via an link with af:// as prefix.
     *
     * @param name
     * The name of the type of the action.
     * @param action The action which should be performed.
     */
    fun registerAction(name: ActionType, action: Action) {
        // Nothing stops a call after handlers have started running, so a later registration
        // changes which handler the next lookup finds.
        this.actions[name] = action
    }

    /**
     * Parses an url and performs actions if the url is starting with af:// or https://mos/.
     * Also handles tel:, mailto:, intent:// and paydirekt links.
     */
    fun handleLink(
        ctx: BaseActivity?,
        lifecycleOwner: LifecycleOwner?, mosView: MosView?,
        url: String
    ): Boolean {
        if (url.startsWith("af://") || url.startsWith("https://mos/")) {
            val start = if (url.startsWith("af://")) 5 else 12
            try {
                if (ctx is MosActivity) ctx.coroutineScope.launch {
                    ctx.restartInactivityTimer()
                }
                // The limit of 2 keeps any further '/' inside the parameter, so "open/a/b" gives
                // the action "open" and the parameter "a/b".
                val pathParts = url.substring(start).split("/".toRegex(), limit = 2)
                var parameter = if (pathParts.size == 2) pathParts[1] else ""
                // This strips a trailing numeric "_=" suffix together with the character before
                // "_". For example, "foo&_=42" has its last "_" at index 4, so substring(0, 3)
                // keeps "foo".
                if (parameter.matches(Regex(".*_=[0-9]+"))) {
                    parameter = parameter.substring(0, parameter.lastIndexOf("_") - 1)
                }
                // A '+' is encoded first so it survives decoding as a literal plus instead of
                // turning into a space.
                parameter = URLDecoder.decode(parameter.replace("+", "%2B"), "UTF-8")

                val actionName = pathParts[0]
                // valueOf throws for an unknown name; the catch below then only prints the stack
                // trace, and the link still counts as handled.
                val action = ActionType.valueOf(actionName)

                if (ctx != null) {
                    // If ctx is null, nothing is dispatched, yet true is still returned. The
                    // action runs later in the coroutine, so the result of handleAction is not
                    // passed back to the caller.
                    ctx.coroutineScope?.launch {
                        val context = EventContext(
                            action = action,
                            parameter = parameter,
                            dynamicParams = null,
                            dynamicParamsLeadingDelimiter = null,
                            dynamicParamsTrailingDelimiter = null,
                            ctx = ctx,
                            lifecycleOwner = lifecycleOwner,
                            mosView = mosView ?: MosView(),
                            layerView = null,
                            mosViewInstance = (ctx as? MosActivity)?.getMosViewInstance()
                        )

                        handleAction(context)
                        // handleAction does not inform database listeners itself for synchronous
                        // handlers, so that step happens here.
                        informDatabaseListeners(context)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        } else if (url.startsWith("tel:")) {
            if (ctx != null) {
                val mos = ctx.application as? Mos
                // The number after "tel:" becomes the parameter of a call action. It is only
                // dispatched when the application is a Mos with an events scope.
                mos?.eventsScope?.launch {
                    val context = EventContext(
                        action = ActionType.call,
                        parameter = url.substring(4),
                        dynamicParams = null,
                        dynamicParamsLeadingDelimiter = null,
                        dynamicParamsTrailingDelimiter = null,
                        ctx = ctx,
                        lifecycleOwner = lifecycleOwner,
                        mosView = mosView ?: MosView(),
                        layerView = null,
                        mosViewInstance = (ctx as? MosActivity)?.getMosViewInstance()
                    )

                    handleAction(context)
                }
            }
            return true
        } else if (url.startsWith("mailto:")) {
            try {
                if (ctx != null) {
                    val mos = ctx.application as? Mos
                    mos?.eventsScope?.launch {
                        // The address part after "mailto:" is URL-decoded on the IO dispatcher
                        // before it becomes the mailTo parameter.
                        val decodedString = withContext(Dispatchers.IO) {
                            URLDecoder.decode(url.substring(7), "UTF-8")
                        }

                        val context = EventContext(
                            action = ActionType.mailTo,
                            parameter = decodedString,
                            dynamicParams = null,
                            dynamicParamsLeadingDelimiter = null,
                            dynamicParamsTrailingDelimiter = null,
                            ctx = ctx,
                            lifecycleOwner = lifecycleOwner,
                            mosView = mosView ?: MosView(),
                            layerView = null,
                            mosViewInstance = (ctx as? MosActivity)?.getMosViewInstance()
                        )

                        handleAction(context)
                    }
                }
            } catch (e: UnsupportedEncodingException) {
            }
            return true
        } else if (url.startsWith("intent://")) {
            // With a null ctx this branch is skipped and the method falls through to return false.
            if (ctx != null) {
                var action: String? = null
                var scheme: String? = null
                var host: String? = null
                var component: String?
                var str = url.substring(9)
                if (str.contains("#Intent;")) {
                    val i1 = str.indexOf("#Intent;")
                    if (i1 > 0) host = str.substring(0, i1)
                    str = str.substring(i1 + 8)
                }

                var m: Matcher? = actionPattern.matcher(str)
                if (m!!.find()) action = m.group(1)
                m = schemePattern.matcher(str)
                if (m.find()) scheme = m.group(1)

                val intentUri: Uri? = if (scheme == null) {
                    null
                } else if (host != null) {
                    Uri.parse("$scheme://$host")
                } else {
                    Uri.parse(scheme)
                }

                val intent = Intent(action, intentUri)

                // Package, category and component are each optional, and only the first match of
                // each key is applied.
                m = packagePattern.matcher(str)
                if (m.find()) {
                    intent.setPackage(m.group(1))
                }
                m = categoryPattern.matcher(str)
                if (m.find()) {
                    intent.addCategory(m.group(1))
                }
                m = componentPattern.matcher(str)
                if (m.find()) {
                    component = m.group(1)
                    if (component != null) {
                        intent.setComponent(
                            ComponentName.unflattenFromString(
                                component
                            )
                        )
                    }
                }
                // Resolution decides whether to refuse the launch: a resolved activity that is not
                // exported is refused with a message. When nothing resolves, the intent is still
                // started, and any ActivityNotFoundException below shows the same message.
                val target = ctx.packageManager.resolveActivity(intent, 0)?.activityInfo
                try {
                    if (target == null || target.exported) {
                        ctx.startActivity(intent)
                    } else {
                        ShowMessageAction.showMessage(
                            ctx,
                            null, ctx.getString(R.string.actionNotPossible)
                        )
                    }
                } catch (e: ActivityNotFoundException) {
                    ShowMessageAction.showMessage(
                        ctx,
                        null, ctx.getString(R.string.actionNotPossible)
                    )
                }
                // Reached whether the intent started or a message was shown.
                return true
            }
        } else if (url.startsWith("https://app.paydirekt.de") || url.startsWith("http://app.paydirekt.de")) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(url))

            // The intent is only opened when an installed activity's package name contains the
            // given identifier. Otherwise the method returns false so the caller can handle the
            // URL itself.
            if (ctx?.packageManager?.queryIntentActivities(intent, 0)?.firstOrNull { ri -> ri.activityInfo.packageName.contains("com.gimb.paydirekt.app") } != null) {
                ctx?.startActivity(intent)
                return true
            }
        }

        return false
    }

    suspend fun handleLayerActions(
        actions: List<de.syreren.layers.Action>,
        baseContext: EventContext
    ): Boolean {
        // Layer actions are wrapped into de.syreren.Action so both kinds share the same sequential
        // runner.
        val act = actions.map { de.syreren.Action(it) }
        return handleActions(act, baseContext)
    }

    suspend fun handleActions(actions: List<de.syreren.Action>, baseContext: EventContext): Boolean {
        // Each action gets the delimiters left behind by the previous action's context, so a
        // change made by one action applies to all later ones.
        var delimiters = baseContext.delimiters
        actions.forEach { action ->
            val context = EventContext(
                action = action.type,
                parameter = action.params,
                dynamicParams = action.dynamicParams,
                dynamicParamsLeadingDelimiter = action.leadingDelimiter,
                dynamicParamsTrailingDelimiter = action.trailingDelimiter,
                ctx = baseContext.ctx,
                lifecycleOwner = baseContext.lifecycleOwner,
                mosView = baseContext.mosView,
                layerView = baseContext.layerView,
                mosViewInstance = baseContext.mosViewInstance,
                data = baseContext.data,
                eventParameter = baseContext.eventParameter,
                delimiters = delimiters
            )

            // Runs in order and waits for each action; an async handler counts as handled right
            // away.
            val handled = handleAction(context)

            // Collect affected tables for later check by database listeners
            baseContext.addAffectedTables(context.affectedTables)

            // The first unhandled action stops the list. Later actions are skipped, and database
            // listeners are not informed by this method on that path, although the tables already
            // collected stay on baseContext.
            if (!handled) {
                return false
            }
            else {
                delimiters = context.delimiters
            }
        }

        // The tables collected from all the actions are checked once, at the end.
        informDatabaseListeners(baseContext)

        return true
    }

    /**
     * Returns true when there is no action, no registered handler, or an async handler. Otherwise
     * it returns the handler's own result.
     */
    suspend fun handleAction(context: EventContext): Boolean {
        val ctx = context.ctx
        if (ctx is MosActivity) {
            ctx.restartInactivityTimer()
        }

        // Apply event parameter on action parameter
        context.parameter?.also { parameter ->
            var p = parameter
            // Event data fills templates in the parameter: text starting with "{" is treated as a
            // JSON template, and any other text as a plain string template that keeps the original
            // if the result is null.
            context.eventParameter.toMap()?.also { event ->
                if (p.startsWith("{")) {
                    p = "${
                        TemplateManager.applyTemplateJson(
                            template = JSON(p),
                            data = event.toMap(),
                            delimiters = context.delimiters
                        )
                    }"
                } else {
                    p = TemplateManager.applyTemplate(p, event.toMap(), context.delimiters) ?: p
                }
            }

            // Braces at both ends mark the parameter as JSON for the replacement step.
            context.parameter = ReplaceHelper.replaceInString(
                ctx, p,
                needed = true,
                inJSON = p.startsWith("{") && p.endsWith("}"),
            )

            // Evaluate dynamic parameters
            context.dynamicParams?.also { dynamicParams ->

                val evalContext = EvaluateContext(
                    context = ctx,
                    parameter = context.eventParameter.toJSONString(),
                    layer = context.layerView
                )

                // Expressions that evaluate to null are dropped, so their placeholders get no
                // value from this map.
                val params = dynamicParams.mapNotNull { (key, expression) ->
                    Evaluable(expression).evaluate(evalContext)?.let { value ->
                        key to value
                    }
                }.toMap()

                val leadingDelimiter = context.dynamicParamsLeadingDelimiter
                val trailingDelimiter = context.dynamicParamsTrailingDelimiter

                // We default to {{ & }} if no delimiters are found
                val delimiters = if (leadingDelimiter != null && trailingDelimiter != null) {
                    // Custom delimiters are used only when both are set; if either is missing,
                    // both fall back to "{{" and "}}".
                    listOf(Pair(leadingDelimiter, trailingDelimiter))
                } else {
                    listOf(Pair("{{", "}}"))
                }

                // The parameter is parsed again, so list- or map-shaped JSON is templated
                // structurally; if that yields null, the current parameter is kept.
                val json = JSON(context.parameter)

                // Check if the parameter is a table that needs to be evaluated
                if (json.toList() != null || json.toMap() != null) {
                    // If so, then we ...
                    context.parameter = TemplateManager
                        // ... apply the template
                        .applyTemplateJson(json, params, delimiters)
                        // ... and ask for the json string representation
                        ?.toJSONString()
                        // ... which is used as our new parameter
                        ?: context.parameter
                } else {
                    // If it is just a string then we apply the template the good old fashion way
                    context.parameter = TemplateManager.applyTemplate(context.parameter, params, delimiters)
                }
            }
        }

        // Exit if no action should be performed
        val action = context.action ?: return true

        // Search action and exit if no handler is registered for it
        val actionHandler = this.actions[action] ?: return true

        // Async handlers run on the application's events scope, and the caller gets true at once.
        // If the application is not a Mos, nothing runs at all, but true is still returned.
        if (actionHandler.isAsync(context)) {
            val mos = ctx.applicationContext as? Mos
            mos?.eventsScope?.launch {
                performWithAction(actionHandler, context, action.name, ctx)

                // Let the database listeners check for changes in the database
                informDatabaseListeners(context)
            }
            return true
        } else {
            // The synchronous result decides whether handleActions continues with the next action.
            return performWithAction(actionHandler, context, action.name, ctx)
        }
    }

    suspend fun informDatabaseListeners(context: EventContext) {
        // An empty table list means no listener check is needed.
        if (context.affectedTables.isEmpty()) {
            return
        }

        val mos = context.ctx.applicationContext as? Mos
        mos?.backendService?.database?.checkAll(context.affectedTables)
    }

    /**
     * Variant for callers that hold the application and a table list rather than an EventContext.
     */
    suspend fun informDatabaseListeners(mos: Mos?, affectedTables: List<String>) {
        if (mos != null && affectedTables.isNotEmpty()) {
            mos.backendService.database?.checkAll(affectedTables)
        }
    }

    private suspend fun performWithAction(
        actionHandler: Action,
        context: EventContext,
        name: String,
        ctx: Context
    ): Boolean {
        // Starts as true so that a failing handler still lets the following actions run.
        var performFollowUpAction = true

        try {
            performFollowUpAction = actionHandler.perform(context)
        } catch (ae: ActivityNotFoundException) {
            // A missing target activity is reported to the user; any other Throwable is only
            // logged under the action's name.
            ShowMessageAction.showMessage(
                ctx,
                null,
                ctx.getString(R.string.actionNotPossible)
            )
        } catch (t: Throwable) {
            Logger.e(t, "Error in action $name")
        }
        return performFollowUpAction
    }
}
