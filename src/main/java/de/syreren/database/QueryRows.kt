/*
 * Runs a raw query and stores every row as JSON in the result holder, then sets the success flag;
 * a RuntimeException is logged and leaves both holders unchanged.
 */
package de.syreren.database

import com.orhanobut.logger.Logger
import de.syreren.JSON
import kotlin.jvm.internal.Ref
import org.sqlite.database.sqlite.SQLiteDatabase

internal fun Database.queryRows(writableDb: SQLiteDatabase, prepared: String, params: Array<String>, success: Ref.BooleanRef, result: Ref.ObjectRef<List<JSON>?>) {
    try {
        // use closes the cursor even when row conversion throws.
        writableDb.rawQuery(prepared, params).use { cursor ->

            val tmp = mutableListOf<JSON>()

            // moveToFirst takes row one and the loop carries on from row two, so three rows give
            // one add here and two in the loop, and no rows give an empty list.
            if (cursor.moveToFirst()) {
                tmp.add(getJSONObjectFromRow(cursor))
            }
            while (cursor.moveToNext()) {
                tmp.add(getJSONObjectFromRow(cursor))
            }

            result.element = tmp
        }

        success.element = true
    }
    catch (e : RuntimeException) {
        Logger.e(e, "Error executing sql")
    }
}
