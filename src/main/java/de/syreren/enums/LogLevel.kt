/*
 * Three log levels declared in the order error, warn, debug, which fixes their ordinals 0 to 2.
 */
package de.syreren.enums

enum class LogLevel {
    error,
    warn,
    debug
}
