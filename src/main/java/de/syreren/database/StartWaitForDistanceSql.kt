/*
 * Starts waitForDistanceSql in scope without waiting and stores its Deferred in the caller's
 * holder for later awaiting.
 */
package de.syreren.database

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal fun Database.startWaitForDistanceSql(tryAgain: Ref.ObjectRef<Deferred<DatabaseResult?>?>, sql: String, params: Array<String>) {
    tryAgain.element = scope.async { waitForDistanceSql(sql, params) }
}
