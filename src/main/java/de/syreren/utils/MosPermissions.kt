/*
 * Lists the permission kinds the app knows, including push notifications.
 */
package de.syreren.utils

enum class MosPermissions {
    LOCATION,
    BACKGROUND_LOCATION,
    CAMERA,
    READ_STORAGE,
    WRITE_STORAGE,
    RECORD_AUDIO,
    PUSH;
}
