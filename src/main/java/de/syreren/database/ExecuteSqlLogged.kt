/*
 * Runs a parameterised statement and sets the shared flag on success; a RuntimeException is only
 * logged, leaving the flag as the caller set it.
 */
package de.syreren.database

import com.orhanobut.logger.Logger
import kotlin.jvm.internal.Ref
import org.sqlite.database.sqlite.SQLiteDatabase

internal fun executeSqlLogged(writableDb: SQLiteDatabase, prepared: String, params: Array<String>, success: Ref.BooleanRef) {
    try {
        writableDb.execSQL(prepared, params)
        success.element = true
    }
    catch (e : RuntimeException) {
        Logger.e(e, "Error executing sql")
    }
}
