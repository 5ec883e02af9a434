/*
 * Calls BaseActivity.shouldStartActivity and, only when it returns true and showType is replace,
 * finishes the calling activity.
 */
package de.syreren

import android.app.Activity
import android.content.Intent

import de.syreren.utils.context.ShowNodeContext

internal fun fireIntentFinish(activity: Activity?, intent: Intent, context: ShowNodeContext, showType: ShowNodeType?) {
    // && evaluates shouldStartActivity before the type check, so it runs whatever showType is.
    if (BaseActivity.shouldStartActivity(activity, intent, context.transition) && showType == ShowNodeType.replace) {
        activity?.finish()

        if (!context.transition) {
            activity?.overridePendingTransition(0, 0)
        }
    }
}
