/*
 * Creates and upgrades the app's managed SQLite database of four tables (favorites, push history,
 * read markers and settings), using the installed app's version code as the schema version. Each
 * table has a CREATE TABLE IF NOT EXISTS statement and a JSON description of its fields and
 * primary key, all kept as constants in the companion object. onCreate runs all four creates.
 * onUpgrade runs them again, so missing tables appear and existing ones are left alone, and it
 * sends push history through a column check that adds payload and sortDate to older copies.
 */
package de.syreren.database

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteOpenHelper

/**
 * The file sits at the path of database_managed in the app's database folder, with no cursor
 * factory. The version passed on is the app's version code, so an app update that raises that code
 * leads the helper into onUpgrade.
 */
class DatabaseOpenHelper(context: Context) : SQLiteOpenHelper(
    context,
    context.getDatabasePath("database_managed").getPath(), null,
    getAppVersion(context)
) {
    /**
     * No statement refers to another table, so the order of the four creates does not matter; each
     * is paired with the JSON constant named in the comment above it.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // JSON: FAVORITES_JSON
        db.execSQL(FAVORITES_CREATE)
        // JSON: PUSH_HISTORY_JSON
        db.execSQL(PUSH_HISTORY_CREATE)
        // JSON: READ_JSON
        db.execSQL(READ_CREATE)
        // JSON: SETTINGS_JSON
        db.execSQL(SETTINGS_CREATE)

    }

    /**
     * oldVersion and newVersion are ignored because every statement is safe to repeat: on any
     * older schema it only creates what is absent. Only push history can gain columns here, so a
     * column later added to another table's CREATE string would not reach databases that already
     * have that table.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // JSON: FAVORITES_JSON
        db.execSQL(FAVORITES_CREATE)

        // JSON: PUSH_HISTORY_JSON
        createOrAlterPushHistory(db)

        // JSON: READ_JSON
        db.execSQL(READ_CREATE)

        // JSON: SETTINGS_JSON
        db.execSQL(SETTINGS_CREATE)
    }

    /**
     * Reads the column list of the push history table, then either creates the table fresh or adds
     * only the columns it lacks.
     */
    private fun createOrAlterPushHistory(db: SQLiteDatabase) {
        var payloadFound = false
        var sortDateFound = false
        val c = db.rawQuery("PRAGMA table_info($PUSH_HISTORY_TABLE_NAME)", arrayOf<String>())
        // The table exists if its column info has at least one row
        val tableExists = c.moveToFirst()
        var hasMore = tableExists
        while (hasMore) {
            val name = c.getString(1)
            if (name == PUSH_HISTORY_PAYLOAD) {
                payloadFound = true
            }
            if (name == PUSH_HISTORY_SORT_DATE) {
                sortDateFound = true
            }
            hasMore = c.moveToNext()
        }
        // The cursor is closed before any schema change is run.
        c.close()
        if (tableExists) {
            if (!payloadFound) db.execSQL(PUSH_HISTORY_ALTER)
            // The sortDate column must exist before the UPDATE fills it. The UPDATE runs only in
            // the same pass that added the column, so sortDate values that already exist are never
            // rewritten.
            if (!sortDateFound) {
                db.execSQL(PUSH_HISTORY_ALTER_DATE)
                db.execSQL(PUSH_HISTORY_UPDATE_DATE)
            }
        } else {
            // A freshly created table already has payload and sortDate, so no ALTER is needed
            // here.
            db.execSQL(PUSH_HISTORY_CREATE)
        }
    }

    companion object {
        // Starting from API 28 the version code is a long and versionCode is deprecated.
        private fun getAppVersion(context: Context): Int {
            // A failed package lookup falls back to version 0.
            return try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // toInt keeps the low 32 bits of the long code, which equal the plain
                    // versionCode when no major version is set.
                    packageInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode
                }
            } catch (e: PackageManager.NameNotFoundException) {
                0
            }
        }

        /**
         * Unlike the names of the other three tables, the settings table and column names are not
         * private.
         */
        const val SETTINGS_TABLE_NAME: String = "_settings"

        const val SETTINGS_KEY: String = "key"

        const val SETTINGS_STRING: String = "string"

        const val SETTINGS_INT: String = "int"

        const val SETTINGS_REAL: String = "real"

        // JSON Table: _settings
        private const val SETTINGS_CREATE = "CREATE TABLE IF NOT EXISTS $SETTINGS_TABLE_NAME (`$SETTINGS_KEY` TEXT PRIMARY KEY, $SETTINGS_STRING TEXT, $SETTINGS_INT INTEGER, $SETTINGS_REAL REAL);"

        /**
         * SETTINGS_CREATE quotes the key column in backticks because key is an SQL keyword. This
         * JSON lists the same four columns with the types string, string, int and real, and key as
         * the primary key.
         */
        const val SETTINGS_JSON: String = """
            {
                "name": $SETTINGS_TABLE_NAME,
                "fields": [
                    {
                        "name": $SETTINGS_KEY,
                        "type": "string"
                    },
                    {
                        "name": $SETTINGS_STRING,
                        "type": "string"
                    },
                    {
                        "name": $SETTINGS_INT,
                        "type": "int"
                    },
                    {
                        "name": $SETTINGS_REAL,
                        "type": "real"
                    }
                ],
                "primaryKey": [
                    "$SETTINGS_KEY"
                ]
            }
        """

        /**
         * A favorites row has a text id as its primary key and a single text column named custom.
         */
        private const val FAVORITES_TABLE_NAME = "_favorites"

        private const val FAVORITES_ID = "id"

        private const val FAVORITES_CUSTOM = "custom"

        private const val FAVORITES_CREATE = "CREATE TABLE IF NOT EXISTS $FAVORITES_TABLE_NAME ($FAVORITES_ID TEXT PRIMARY KEY, $FAVORITES_CUSTOM TEXT);"

        const val FAVORITES_JSON: String = """
            {
                "name": $FAVORITES_TABLE_NAME,
                "fields": [
                    {
                        "name": $FAVORITES_ID,
                        "type": "string"
                    },
                    {
                        "name": $FAVORITES_CUSTOM,
                        "type": "string"
                    }
                ],
                "primaryKey": [
                    "$FAVORITES_ID"
                ]
            }
        """

        private const val PUSH_HISTORY_TABLE_NAME = "_push_history"

        private const val PUSH_HISTORY_ID = "id"

        private const val PUSH_HISTORY_TITLE = "title"

        private const val PUSH_HISTORY_TEXT = "text"

        private const val PUSH_HISTORY_IMAGE = "image"

        private const val PUSH_HISTORY_CATEGORY = "category"

        private const val PUSH_HISTORY_PAYLOAD = "payload"

        private const val PUSH_HISTORY_DATE = "date"

        private const val PUSH_HISTORY_SORT_DATE = "sortDate"

        private const val PUSH_HISTORY_READ = "read"

        /**
         * These are the columns of a freshly created push history table. An older table gets the
         * same set through the two ALTER statements below, but the added columns sit at the end of
         * the column order.
         */
        private const val PUSH_HISTORY_CREATE = "CREATE TABLE IF NOT EXISTS $PUSH_HISTORY_TABLE_NAME ($PUSH_HISTORY_ID TEXT PRIMARY KEY, $PUSH_HISTORY_TITLE TEXT, $PUSH_HISTORY_TEXT TEXT, $PUSH_HISTORY_IMAGE TEXT, $PUSH_HISTORY_CATEGORY TEXT, $PUSH_HISTORY_PAYLOAD TEXT, $PUSH_HISTORY_DATE TEXT, $PUSH_HISTORY_SORT_DATE TEXT, $PUSH_HISTORY_READ INT);"

        /**
         * Builds sortDate from date: characters 7–10 come first, then '-', characters 4–5, '-',
         * characters 1–2, a space, and everything from character 11 on. A row whose date is
         * shorter than these positions gets the shorter substrings.
         */
        private const val PUSH_HISTORY_UPDATE_DATE = "UPDATE $PUSH_HISTORY_TABLE_NAME SET $PUSH_HISTORY_SORT_DATE = substr($PUSH_HISTORY_DATE,7,4)||'-'||substr($PUSH_HISTORY_DATE,4,2)||'-'||substr($PUSH_HISTORY_DATE,1,2)||' '||substr($PUSH_HISTORY_DATE,11);"

        /**
         * ADD with no COLUMN keyword is accepted by SQLite; existing rows get NULL in the new
         * payload column.
         */
        private const val PUSH_HISTORY_ALTER = "ALTER TABLE $PUSH_HISTORY_TABLE_NAME ADD $PUSH_HISTORY_PAYLOAD TEXT;"

        private const val PUSH_HISTORY_ALTER_DATE = "ALTER TABLE $PUSH_HISTORY_TABLE_NAME ADD $PUSH_HISTORY_SORT_DATE TEXT;"

        const val PUSH_HISTORY_JSON: String = """
            {
                "name": $PUSH_HISTORY_TABLE_NAME,
                "fields": [
                    {
                        "name": $PUSH_HISTORY_ID,
                        "type": "string"
                    },
                    {
                        "name": $PUSH_HISTORY_TITLE,
                        "type": "string"
                    },
                    {
                        "name": $PUSH_HISTORY_TEXT,
                        "type": "string"
                    },
                    {
                        "name": $PUSH_HISTORY_IMAGE,
                        "type": "string"
                    },
                    {
                        "name": $PUSH_HISTORY_CATEGORY,
                        "type": "string"
                    },
                    {
                        "name": $PUSH_HISTORY_PAYLOAD,
                        "type": "string"
                    },
                    {
                        "name": $PUSH_HISTORY_DATE,
                        "type": "string"
                    },
                    {
                        "name": $PUSH_HISTORY_SORT_DATE,
                        "type": "string"
                    },
                    {
                        "name": $PUSH_HISTORY_READ,
                        "type": "int"
                    }
                ],
                "primaryKey": [
                    "$PUSH_HISTORY_ID"
                ]
            }
        """

        /**
         * READ_CREATE lists timestamp before custom, while READ_JSON lists custom before
         * timestamp; the names match and only the order differs.
         */
        private const val READ_TABLE_NAME = "_read"

        private const val READ_ID = "id"

        private const val READ_CUSTOM = "custom"

        private const val READ_TIMESTAMP = "timestamp"

        private const val READ_CREATE = "CREATE TABLE IF NOT EXISTS $READ_TABLE_NAME ($READ_ID TEXT PRIMARY KEY, $READ_TIMESTAMP TEXT, $READ_CUSTOM TEXT);"

        const val READ_JSON: String = """
            {
                "name": $READ_TABLE_NAME,
                "fields": [
                    {
                        "name": $READ_ID,
                        "type": "string"
                    },
                    {
                        "name": $READ_CUSTOM,
                        "type": "string"
                    },
                    {
                        "name": $READ_TIMESTAMP,
                        "type": "string"
                    }
                ],
                "primaryKey": [
                    "$READ_ID"
                ]
            }
        """
    }
}
