/*
 * Handles the switch-tab event by reading a tab index and a navigateToRoot flag from the event's
 * JSON parameter and asking the activity to change tabs. perform tries the activity route first
 * and turns to the view instance only when that route reports failure.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import de.syreren.views.MosViewTabInstance

class SwitchTabAction: BaseAction() {

    @Throws(ActivityNotFoundException::class)
    override suspend fun perform(context: EventContext) : Boolean {

        // Returns false only when the event context is not a MosActivity, and only then does the
        // fallback below run.
        val success = this.switchTabWithFragment(context)
        if (!success) {

            val parameter = context.parameter

            if (parameter != null) {

                val data = JSON(parameter)
                val activity = context.ctx as? MosActivity
                val instance = activity?.getMosViewInstance()

                if (instance is MosViewTabInstance) {

                    // The index comes from an integer "index", else from a numeric string, else 0:
                    // "2" gives 2, while "abc" or a missing key gives 0.
                    val index = data.getInteger("index") ?: data.getString("index")?.toIntOrNull() ?: 0
                    val navigateToRoot = data.getBoolean("navigateToRoot") == true
                    instance.switchTab(index = index, navigateToRoot = navigateToRoot)
                    return success(context, null)
                }
            }
            // Reached when there is no parameter or no tab instance, and reports true without
            // going through success.
            return true
        }
        return success(context, null)
    }

    private suspend fun switchTabWithFragment(context: EventContext) : Boolean {

        val activity = context.ctx as? MosActivity ?: return false

        val data = JSON(context.parameter)
        val index = data.getInteger("index") ?: data.getString("index")?.toIntOrNull() ?: 0
        val navigateToRoot = data.getBoolean("navigateToRoot") == true
        activity.switchTab(index, navigateToRoot)

        return true
    }

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.switchTab, SwitchTabAction())
        }
    }
}
