/*
 * Suspends while the table source manager removes the source registered under name.
 */
package de.syreren.database

internal class DeleteTableBlock(private val database: Database, private val name: String) {
    suspend operator fun invoke() {
        database.tableSourceManager.removeTableSource(
            name = name
        )
    }
}
