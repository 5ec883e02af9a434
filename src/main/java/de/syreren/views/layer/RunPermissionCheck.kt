/*
 * Extension wrapper that only calls the view's checkPermission.
 */
package de.syreren.views.layer

fun MapLayerView.runPermissionCheck() {
    checkPermission()
}
