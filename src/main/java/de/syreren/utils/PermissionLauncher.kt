/*
 * Lets PermissionHelper hand raw Android permission names to the request launcher.
 */
package de.syreren.utils

interface PermissionLauncher {

    fun requestPermissions(permissions: Array<String>)
}
