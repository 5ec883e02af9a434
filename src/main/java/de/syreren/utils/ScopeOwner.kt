/*
 * Declares a contract for types that expose a coroutine scope.
 */
package de.syreren.utils

import kotlinx.coroutines.CoroutineScope

interface ScopeOwner {
    val scope: CoroutineScope
}
