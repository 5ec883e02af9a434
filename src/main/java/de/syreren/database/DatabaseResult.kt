/*
 * Holds a database call's success flag, optional JSON rows and affected table names.
 */
package de.syreren.database

import de.syreren.JSON

data class DatabaseResult(
    val success: Boolean,
    val data: List<JSON>?,
    val affectedTables: List<String>)
