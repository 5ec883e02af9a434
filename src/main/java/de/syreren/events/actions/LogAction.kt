/*
 * Writes the "message" parameter to Logger at the level named by "logLevel". If a "prefix" is
 * given, it is put in front of the message. init registers this handler for the log action type.
 */
package de.syreren.events.actions

import com.orhanobut.logger.Logger

import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class LogAction: BaseAction(){
    override suspend fun simplePerform(context: EventContext) {
        val parameterJSON = JSON(context.parameter)
        var message = parameterJSON.getString("message") ?: return
        val prefix = parameterJSON.getString("prefix")
        // A missing message or logLevel means nothing is logged.
        val logLevel= parameterJSON.getString("logLevel") ?: return
        if(prefix!=null){
            // For example, prefix "Net" and message "up" give "Net: up".
            message="$prefix: $message"
        }
        // Levels other than these four match no branch, so nothing is logged.
        when(logLevel){
            "info" -> Logger.i(message)
            "debug" -> Logger.d(message, *emptyArray<Any>())
            "error" -> Logger.e(message)
            "warning" -> Logger.w(message)
        }

    }
    companion object{
        fun init(){
            AFEventHandling.registerAction(ActionType.log, LogAction())
        }
    }

}
