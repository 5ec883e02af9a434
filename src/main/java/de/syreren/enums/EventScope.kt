/*
 * Three event scopes as lowercase constants, so valueOf needs exact lowercase names.
 */
package de.syreren.enums

enum class EventScope {
    app,
    node,
    preview
}
