/*
 * Turns a named table query into an iterator of result batches: next() blocks the calling thread
 * on fetchNext and passes it this iterator, while hasNext() only returns the public hasNext flag,
 * which this class never changes.
 */
package de.syreren.database

import de.syreren.JSON

import kotlinx.coroutines.runBlocking

class IterableLiveDataIterator(
    private val database: Database,
    private val table: Table,
    private val queryName: String,
    private val queryParams: Array<String>?,
    private val limit: Int,
) : Iterator<List<JSON>> {
    var skip = 0
    var hasNext = true

    override fun hasNext(): Boolean {
        return hasNext
    }

    override fun next(): List<JSON> {
        return runBlocking {
            fetchNext(database, table, queryName, queryParams, limit, this@IterableLiveDataIterator)
        }
    }
}
