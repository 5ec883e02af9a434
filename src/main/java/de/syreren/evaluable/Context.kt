/*
 * Declares a fixed set of context kinds; the enum gives them no properties or behavior.
 */
package de.syreren.evaluable

enum class Context {
    USER_SETTING,
    DEVICE,
    PARAMETER,
    FORM,
    APP,
    AUDIO_PLAYER,
    SCREEN,
    USER,
    LAYER_STATUS,
    DATA,
    DATE,
    QUERY,
    PERMISSION,
    CAPABILITY,
    NAMED_FORM,
    TAB_VIEW,
    DISTANCE,
    VARIABLE,
    ;
}
