/*
 * Calls checkActivityMap on the given activity; the receiver goes unused.
 */
package de.syreren

suspend inline fun Any.checkActivityMapBackendService(activity: NodeActivity) {
    activity.checkActivityMap()
}
