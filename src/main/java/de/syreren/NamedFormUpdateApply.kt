/*
 * Stores filtered listeners for one form field; unknown names change nothing.
 */
package de.syreren

import java.lang.ref.WeakReference

fun Mos.applyNamedFormFilter(name: String, field: String, filtered: List<WeakReference<suspend () -> Boolean>>){
    namedFormListener[name]?.set(field, filtered.toSet())
}
