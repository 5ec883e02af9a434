/*
 * Runs the given suspending block directly in the caller's coroutine.
 */
package de.syreren

suspend fun serviceConnectedTask2(serviceConnectedThread: suspend () -> Unit) {

    serviceConnectedThread.invoke()
}
