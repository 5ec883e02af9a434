/*
 * Invokes the given suspending block directly; the receiver is never used.
 */
package de.syreren

suspend inline fun Any.awaitBackendServiceConnected(block: suspend () -> Unit) {
    block()
}
