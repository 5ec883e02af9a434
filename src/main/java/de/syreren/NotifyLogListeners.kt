/*
 * Passes the current logs to each registered log listener.
 */
package de.syreren

fun Mos.notifyLogListeners(){
    logListeners.forEach {
        it.invoke(logs)
    }
}
