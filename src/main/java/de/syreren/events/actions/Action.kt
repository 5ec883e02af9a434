/*
 * Event action contract: an async check plus a suspending perform that returns a Boolean and may
 * throw ActivityNotFoundException.
 */
package de.syreren.events.actions

import android.content.ActivityNotFoundException
import de.syreren.utils.context.EventContext

interface Action {
    fun isAsync(context: EventContext): Boolean

    @Throws(ActivityNotFoundException::class)
    suspend fun perform(context: EventContext): Boolean
}
