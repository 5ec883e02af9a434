/*
 * Navigates back a requested number of steps, reading the step count and a transition flag from
 * the event parameter. Steps are spent in order: first on an open menu, then on a showing popup,
 * then on views inside the view instance. Any remainder goes to the activity's back handling
 * through backDepth and backTransition. A negative count skips the popup and view counting and is
 * handed to the activity as is.
 */
package de.syreren.events.actions

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BackInHistoryAction : BaseAction() {

    companion object {

        /***
         * Init the Event Action
         */
        fun init() {
            // One shared instance serves every event, since the action holds no fields.
            AFEventHandling.registerAction(ActionType.backInHistory, BackInHistoryAction())
        }
    }

    /***
     * Goes back in the history
     *
     * @param context  The Event context for this action
     */
    override suspend fun simplePerform(context: EventContext){
        // Get the activity
        val ctx = context.ctx
        if (ctx !is BaseActivity) return

        // Get the needed steps (should be an integer as string) or a JSON.
        var depth = try { context.parameter?.toIntOrNull() ?: 1} catch (e: Exception) {1}
        var transition = true

        val param = context.parameter
        // A parameter starting with "{" is read as JSON and overrides the integer parse above. For
        // example, {"steps":3,"transition":false} gives depth 3 with no transition, and a missing
        // key falls back to 1 or true.
        if (param != null && param.startsWith("{")) {
            val json = JSON(param)
            depth = json.getInteger("steps") ?: 1
            transition = json.getBoolean("transition") ?: true
        }

        // Close menu
        if (ctx is MosActivity && ctx.isMenuOpen()) {
            ctx.closeMenu()
            // Closing the menu uses one step. Depth 0 becomes -1 and returns at once. Depth 1
            // becomes 0, which still lets a showing popup close below but reaches no view or
            // activity.
            if (depth >= 0) {
                depth--

                if (depth == -1) return
            }
        }

        // Jump between activities
        if (depth < 0) {
            // The negative count applies only if the activity depth can absorb it. With ctx.depth
            // 2, a depth of -2 proceeds and -3 does nothing.
            if (ctx.depth + depth >= 0) {
                val view = context.mosViewInstance
                if (view != null) {
                    // We try to pop back all views until the activity
                    while (view.canGoBack()) {
                        view.onBackPressed()
                    }
                }
                ctx.backTransition = transition
                ctx.backDepth = depth
                // onBackPressed touches the UI, so it runs on the main thread.
                withContext(Dispatchers.Main) {
                    ctx.onBackPressed()
                }
            }

            return
        }

        // Dismiss popup should count as a back. So reduce the depth by 1.
        val appL = ctx.application
        if (appL is Mos) {
            withContext(Dispatchers.Main) {
                val appP = appL
                appP.lastPopup?.get()?.let {
                    if (it.ownerActivity == null || it.ownerActivity!!.isFinishing) {
                        return@let
                    }

                    if (it.ownerActivity != null && !it.ownerActivity!!.isDestroyed && it.isShowing) {
                        // Suspends until the popup reports dismissal. The resume flag makes sure
                        // the listener, a throwing dismiss or the timeout resumes the continuation
                        // once, because a second resume throws.
                        val result = suspendCoroutine { cont ->
                            var resume = false
                            appP.eventsScope.launch(Dispatchers.Main) {
                                it.setOnDismissListener {
                                    appP.lastPopup = null
                                    appP.lastPopupName = null

                                    if (!resume) {
                                        resume = true
                                        cont.resume(true)
                                    }
                                }

                                try {
                                    it.dismiss()
                                } catch (e: Exception) {
                                    if (!resume) {
                                        resume = true
                                        cont.resume(false)
                                    }
                                }

                                // Give the dialog a moment to report its dismissal
                                if (!resume) delay(100L)
                                if (!resume) {
                                    resume = true
                                    // On timeout the listener is removed so a late dismissal
                                    // cannot resume again, and the step is not counted.
                                    it.setOnDismissListener(null)
                                    cont.resume(false)
                                }
                            }
                        }

                        // Only a confirmed dismissal uses a step.
                        if (result) depth--
                    }
                }
            }
        }

        // Back on Activity
        if (depth < 1) return

        val view = context.mosViewInstance
        if (view == null) {
            ctx.backTransition = transition
            // The press itself is one step, so backDepth gets the rest. For example, depth 3
            // stores 2.
            ctx.backDepth = depth - 1
            withContext(Dispatchers.Main) {
                ctx.onBackPressed()
            }
            return
        }

        // We try to pop back all views until the activity
        while (depth > 0 && view.canGoBack()) {
            // Each popped view uses one step. The loop stops when steps run out or the view has no
            // history left.
            view.onBackPressed()
            depth--
        }

        // If steps are left, go back in the activity history
        if (depth > 0) {
            // For example, depth 4 with two poppable views leaves 2, so the activity backs once
            // with backDepth 1.
            ctx.backTransition = transition
            ctx.backDepth = depth - 1

            withContext(Dispatchers.Main) {
                ctx.onBackPressed()
            }
        }
    }

}
