/*
 * Clears the backend's web and image disk caches and then, unless the action is silent, shows a
 * confirmation message. The companion init registers one instance for the clearCache action type.
 * All of this runs only when the event context is a BaseActivity.
 */
package de.syreren.events.actions

import android.app.Activity
import android.content.ActivityNotFoundException
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.R
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.net.DiskCache
import de.syreren.utils.context.EventContext

class ClearCacheAction: BaseAction() {
    companion object{
        fun init(){
            AFEventHandling.registerAction(ActionType.clearCache, ClearCacheAction())
        }
    }

    @Throws(ActivityNotFoundException::class)
    override suspend fun simplePerform(context: EventContext) {
        val ctx = context.ctx
        // The plain string "silent" turns the message off. Any other non-JSON parameter, or none,
        // leaves silent as false.
        var silent: Boolean? = "silent" == context.parameter
        // A JSON object parameter replaces the plain-string check. If the object has no "silent"
        // key, silent can end up null.
        if(context.parameter!=null && context.parameter!!.startsWith("{")){
            silent = JSON(context.parameter!!).getBoolean("silent")
        }
        // Clear Cache
        (ctx as? BaseActivity)?.let {
            (it.application as Mos).backendService.diskCache?.let { diskCache ->
                diskCache.clear(ctx, DiskCache.Type.Web)
                diskCache.clear(ctx, DiskCache.Type.Image)
            }
            // Only an explicit false shows the message. A JSON parameter without "silent" (null)
            // therefore also suppresses it.
            if(silent==false) {
                (it.application as Mos).showMessage(ctx as Activity, null, ctx.getString(R.string.cacheClearedMessage), "check")
            }
        }

    }
}
