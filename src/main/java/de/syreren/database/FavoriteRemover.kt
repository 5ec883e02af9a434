/*
 * Deletes the _favorites row whose id matches, then returns a DatabaseResult built from true, null
 * and a list naming _favorites.
 */
package de.syreren.database

import org.sqlite.database.sqlite.SQLiteDatabase

class FavoriteRemover(private val writableDb: SQLiteDatabase, private val id: String) {
    
    fun removeFromFavorite(): DatabaseResult {
        writableDb.delete("_favorites", "id = ?", arrayOf(id))
        return DatabaseResult(true, null, listOf("_favorites"))
    }
}
