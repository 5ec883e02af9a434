/*
 * Hands permission grant results, keyed by permission name, on to SystemHelper.
 */
package de.syreren

import de.syreren.utils.SystemHelper

suspend fun handlePermissionResult(isGranted: Map<String, Boolean>) {
    SystemHelper.permissionRequestResult(isGranted)
}
