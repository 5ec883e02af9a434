/*
 * Holds compile-time constant flags that switch development behavior.
 */
package de.syreren.utils

/**
 * Development flags.
 */
object DevFlags {
    const val DISABLE_INHERITANCE = false
}
