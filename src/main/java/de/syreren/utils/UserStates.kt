/*
 * Looks up a named user value, either "language" or "uid"; any other field, or null, yields null.
 */
package de.syreren.utils

import de.syreren.BaseActivity

/**
 * Utility for handling user states
 */
object UserStates {

    fun getState(ctx: BaseActivity, field: String?): String? {
        return when (field) {
            "language" -> SystemHelper.getLanguage(ctx)
            "uid" -> ctx.systemHelper?.id
            else -> null
        }
    }

}
