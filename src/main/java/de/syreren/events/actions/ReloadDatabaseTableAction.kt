/*
 * Reloads one database table named in the event parameter, either fire-and-forget or by waiting
 * for the update callback and retrying on failure. The parameter JSON carries the table name,
 * flags, retry limits and an internal _currentRetry counter. Each retry waits, copies the
 * EventContext with the counter raised and calls perform again recursively. init registers one
 * shared instance with AFEventHandling.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ReloadDatabaseTableAction : BaseAction() {
    @Throws(ActivityNotFoundException::class)
    override suspend fun perform(context: EventContext): Boolean {
        // Without a BaseActivity the action ends at once and returns true.
        val ctx = context.ctx as? BaseActivity ?: return true
        val database = (ctx.application as Mos).backendService.database

        val parameter = JSON(context.parameter)
        // Falls back to the whole parameter text as the table name when it has no "table" key.
        var table = parameter.getString("table") ?: context.parameter
        if (table == null) {
            return true
        }

        val ignoreSince = parameter.getBoolean("ignoreSince") ?: false
        val async = parameter.getBoolean("async") ?: false
        val maxRetries = parameter.getInteger("maxRetries") ?: 0
        val retryDelay = parameter.getInteger("retryDelay") ?: 0
        val showRetry = parameter.getBoolean("showRetry") ?: false
        val curRetry = parameter.getInteger("_currentRetry") ?: 0

        //early exit
        if (async && maxRetries < 1) {
            // Only the async case with no retries skips waiting; async with maxRetries of 1 or
            // more still blocks for the result.
            database?.updateTable(table, ignoreSince, null)
            return true
        }
        // blocking (and checking for success while maybe) retrying
        var success = suspendCoroutine { continuation ->
            val app = context.ctx.applicationContext as? Mos
            val scope = app?.eventsScope
            // A missing database or scope resumes with false, so it counts as a failed attempt.
            if (database == null || scope == null) {
                continuation.resume(false)
                return@suspendCoroutine
            }
            // The update callback resumes the suspended perform with its success flag.
            scope.launch {
                database?.updateTable(
                    table,
                    ignoreSince
                ) { success -> continuation.resume(success) }
            }
        }

        // With maxRetries 2, attempts run at curRetry 0, 1 and 2, so at most three updates before
        // error.
        if (success || curRetry >= maxRetries) {
            return if (success) {
                success(context, null)
            } else {
                error(context, null)
            }
        }

        // retryDelay is in seconds: 3 becomes 3000 ms.
        kotlinx.coroutines.delay(retryDelay * 1000L)
        if (showRetry && ctx is MosActivity) {
            ctx.setRetryCount(curRetry + 1, maxRetries)
        }
        // Writing the counter back into the parameter lets the recursive call read it as curRetry.
        parameter.put(curRetry + 1, "_currentRetry")
        val retryContext = EventContext(context)
        retryContext.parameter = parameter.toJSONString()

        return perform(retryContext)
    }


    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.reloadDatabaseTable, ReloadDatabaseTableAction())
        }
    }
}
