/*
 * Immutable pairing of a Table with the Date of its update, compared by value.
 */
package de.syreren.database

import java.util.Date

data class TableUpdate(val table: Table, val time: Date)
