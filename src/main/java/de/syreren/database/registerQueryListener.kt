package de.syreren.database

import java.lang.ref.WeakReference

/**
 * Listeners are held only weakly, so the caller must keep its own reference or the listener may be
 * collected and never called.
 */
internal suspend fun registerQueryListener(tableName: String, listener: () -> Unit) {
    val weakRef = WeakReference(listener)
    if (!Database.tables.containsKey(tableName)) {
        // No table with this name yet: keep the reference in the global listener list
        Database.globalQueryListeners = Database.globalQueryListeners + (tableName to (Database.globalQueryListeners[tableName].orEmpty() + weakRef))
    } else {
        Database.tables[tableName]?.registerQueryListener(weakRef)
    }
}
