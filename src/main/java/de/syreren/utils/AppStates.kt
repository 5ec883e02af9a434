/*
 * Resolves named app properties to strings and lets callers subscribe to update-availability
 * changes through the Mos application object. getState reads version data, resources or Mos state,
 * while registerListener hands listeners to Mos so they can re-query the update fields.
 */
package de.syreren.utils

import android.content.Context
import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.R
import java.util.Locale

object AppStates {
    suspend fun getState(
        ctx: BaseActivity,
        field: String,
        trueVal: (suspend () -> String),
        falseVal: (suspend () -> String)
    ): String? {
        // Unknown field names fall through to null; trueVal and falseVal are only invoked for
        // "updateAvailable", so callers choose the strings reported for that flag.
        if ("buildNumber" == field) {
            return String.format(
                Locale.UK,
                "%d",
                ctx.systemHelper?.getAppVersion(ctx)
            )
        } else if ("identifier" == field) {
            return SystemHelper.getAppIdentifier(ctx)
        } else if ("name" == field) {
            return ctx.resources.getString(R.string.app_name)
        } else if ("updateAvailable" == field) {
            val app = ctx.applicationContext as Mos
            return if (app.updateAvailable) trueVal() else falseVal()
        } else if ("updateAvailableSince" == field) {
            val app = ctx.applicationContext as Mos
            return app.updateAvailableSince
        } else if ("mosVersion" == field) {
            return ctx.getString(R.string.mos_version)
        } else if ("versionNumber" == field) {
            return ctx.systemHelper?.getAppVersionName(ctx)
        }
        return null
    }

    /**
     * Both update fields register the same listener on Mos; any other field name, or a context
     * whose application is not Mos, registers nothing.
     */
    fun registerListener(
        ctx: Context,
        field: String?,
        listener: (suspend () -> Boolean)
    ) {
        if (field == "updateAvailable") {
            val app: Mos? = ctx.applicationContext as? Mos
            app?.addUpdateAvailableListener(listener)
        } else if (field == "updateAvailableSince") {
            val app: Mos? = ctx.applicationContext as? Mos
            app?.addUpdateAvailableListener(listener)
        }
    }

}
