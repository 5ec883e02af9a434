/*
 * Shows the loading overlay of a MosActivity, and ignores any other context. If the parameter
 * carries maxTime, a coroutine in the activity's scope hides the overlay again later.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ShowLoadingOverlayAction : BaseAction() {
    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        val ctx = context.ctx
        val maxTime = JSON(context.parameter).getInteger("maxTime")
        if (ctx !is MosActivity) {
            return
        }
        ctx.showLoading()

        // Without maxTime, the overlay stays until something else hides it.
        if (maxTime == null) {
            return
        }
        // Hide the overlay again after maxTime seconds
        val coroutineScope = (context.ctx as? BaseActivity)?.coroutineScope
        coroutineScope?.launch {
            // maxTime is in seconds, so 5 gives delay(5000) milliseconds.
            delay(maxTime * 1000L)
            (ctx).hideLoading()
        }
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.showLoadingOverlay, ShowLoadingOverlayAction())
        }
    }
}
