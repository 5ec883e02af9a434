/*
 * Opens a SQLite file named database_internal whose schema version is the app's version code, so a
 * new version code reaches onUpgrade. On a fresh file, onCreate builds a meta table, eleven list
 * tables with name and BLOB data columns, an assets table and an upload-hash table. On a version
 * change, onUpgrade drops the eleven list tables, clears their meta rows, and then recreates every
 * table. The assets and upload-hash tables survive upgrades. createOrAlterMeta brings an older
 * meta table up to date by adding its version column.
 */
package de.syreren.database

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.orhanobut.logger.Logger
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteOpenHelper

/**
 * The full path from getDatabasePath is passed, so the file lives in the app's database directory,
 * and getAppVersion supplies the schema version.
 */
internal class DatabaseOpenHelperInternal(context: Context) : SQLiteOpenHelper(context, context.getDatabasePath("database_internal").path, null, getAppVersion(context)) {

    companion object {
        /**
         * Meta rows are keyed by url, the primary key. META_DELETE shows that list-table names are
         * also used as keys here.
         */
        private const val META_TABLE_NAME = "meta"
        private const val META_URL = "url"
        private const val META_HASH = "hash"
        private const val META_JSON = "json"
        private const val META_SOURCE = "source"
        private const val META_SOURCE_LAST_UPDATE = "sourceLastUpdate"
        private const val META_SOURCE_TIME_STAMP = "sourceTimeStamp"
        private const val META_VERSION = "version"

        /**
         * IF NOT EXISTS makes this a no-op on an existing meta table, but it never adds a missing
         * column, which is why META_ALTER exists.
         */
        private const val META_CREATE = "CREATE TABLE IF NOT EXISTS $META_TABLE_NAME ($META_URL TEXT PRIMARY KEY, $META_HASH TEXT, $META_JSON TEXT, $META_SOURCE TEXT, $META_SOURCE_LAST_UPDATE INTEGER, $META_SOURCE_TIME_STAMP TEXT, $META_VERSION INTEGER);"
        /**
         * Adding a column that already exists raises an error, so createOrAlterMeta runs this only
         * after confirming the version column is absent.
         */
        private const val META_ALTER = "ALTER TABLE $META_TABLE_NAME ADD $META_VERSION INTEGER;"

        /**
         * These are column names, not table names. All eleven list tables share this text-key and
         * BLOB-payload layout.
         */
        private const val LIST_TABLE_NAME = "name"
        private const val LIST_TABLE_DATA = "data"

        /**
         * Each list table pairs an idempotent CREATE with a DROP, so onUpgrade can drop and rerun
         * the same CREATE statements.
         */
        private const val LAYOUT_TABLE_NAME = "_layouts"
        private const val LAYOUT_CREATE = "CREATE TABLE IF NOT EXISTS $LAYOUT_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val LAYOUT_DROP = "DROP TABLE IF EXISTS $LAYOUT_TABLE_NAME;"

        private const val TEMPLATE_TABLE_NAME = "_templates"
        private const val TEMPLATE_CREATE = "CREATE TABLE IF NOT EXISTS $TEMPLATE_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val TEMPLATE_DROP = "DROP TABLE IF EXISTS $TEMPLATE_TABLE_NAME;"

        private const val BEACON_TABLE_NAME = "_beacons"
        private const val BEACON_CREATE = "CREATE TABLE IF NOT EXISTS $BEACON_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val BEACON_DROP = "DROP TABLE IF EXISTS $BEACON_TABLE_NAME;"

        private const val LAYER_STYLE_TABLE_NAME = "_layer_style"
        private const val LAYER_STYLE_CREATE = "CREATE TABLE IF NOT EXISTS $LAYER_STYLE_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val LAYER_STYLE_DROP = "DROP TABLE IF EXISTS $LAYER_STYLE_TABLE_NAME;"

        private const val LAYER_STYLE_CONDITION_TABLE_NAME = "_layer_style_conditions"
        private const val LAYER_STYLE_CONDITION_CREATE = "CREATE TABLE IF NOT EXISTS $LAYER_STYLE_CONDITION_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val LAYER_STYLE_CONDITION_DROP = "DROP TABLE IF EXISTS $LAYER_STYLE_CONDITION_TABLE_NAME;"

        private const val TRANSLATION_TABLE_NAME = "_translations"
        private const val TRANSLATION_CREATE = "CREATE TABLE IF NOT EXISTS $TRANSLATION_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val TRANSLATION_DROP = "DROP TABLE IF EXISTS $TRANSLATION_TABLE_NAME;"

        private const val EVENT_TABLE_NAME = "_events"
        private const val EVENT_CREATE = "CREATE TABLE IF NOT EXISTS $EVENT_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val EVENT_DROP = "DROP TABLE IF EXISTS $EVENT_TABLE_NAME;"

        private const val START_CONFIG_TABLE_NAME = "_startConfigs"
        private const val START_CONFIG_CREATE = "CREATE TABLE IF NOT EXISTS $START_CONFIG_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val START_CONFIG_DROP = "DROP TABLE IF EXISTS $START_CONFIG_TABLE_NAME"

        private const val CONFIG_TABLE_NAME = "_configs"
        private const val CONFIG_CREATE = "CREATE TABLE IF NOT EXISTS $CONFIG_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val CONFIG_DROP = "DROP TABLE IF EXISTS $CONFIG_TABLE_NAME"

        private const val STYLE_TABLE_NAME = "_styles"
        private const val STYLE_CREATE = "CREATE TABLE IF NOT EXISTS $STYLE_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val STYLE_DROP = "DROP TABLE IF EXISTS $STYLE_TABLE_NAME"

        private const val VIEW_TABLE_NAME = "_views"
        private const val VIEW_CREATE = "CREATE TABLE IF NOT EXISTS $VIEW_TABLE_NAME ($LIST_TABLE_NAME TEXT PRIMARY KEY, $LIST_TABLE_DATA BLOB);"
        private const val VIEW_DROP = "DROP TABLE IF EXISTS $VIEW_TABLE_NAME"

        /**
         * Clears the meta rows keyed by the dropped tables' names, so nothing records content for
         * tables that were just emptied. The assets row is not listed here.
         */
        private const val META_DELETE = "DELETE FROM $META_TABLE_NAME WHERE $META_URL = '$LAYOUT_TABLE_NAME' OR $META_URL = '$TEMPLATE_TABLE_NAME' OR $META_URL = '$BEACON_TABLE_NAME' OR $META_URL = '$LAYER_STYLE_TABLE_NAME' OR $META_URL = '$LAYER_STYLE_CONDITION_TABLE_NAME' OR $META_URL = '$TRANSLATION_TABLE_NAME' OR $META_URL = '$EVENT_TABLE_NAME' OR $META_URL = '$START_CONFIG_TABLE_NAME' OR $META_URL = '$CONFIG_TABLE_NAME' OR $META_URL = '$STYLE_TABLE_NAME' OR $META_URL = '$VIEW_TABLE_NAME';"

        /**
         * No DROP exists for this table and META_DELETE does not name it, so asset hashes are kept
         * across upgrades.
         */
        private const val ASSET_TABLE_NAME = "_assets"
        private const val ASSET_CREATE = "CREATE TABLE IF NOT EXISTS $ASSET_TABLE_NAME ($META_URL TEXT PRIMARY KEY, $META_HASH TEXT)"

        /**
         * There is no DROP for this table either, so stored upload hashes also survive version
         * changes.
         */
        private const val UPLOAD_HASH_TABLE_NAME = "uploadHash"
        private const val UPLOAD_HASH_NAME = "name"
        private const val UPLOAD_HASH_HASH = "hash"
        private const val UPLOAD_HASH_CREATE = "CREATE TABLE IF NOT EXISTS $UPLOAD_HASH_TABLE_NAME ($UPLOAD_HASH_NAME TEXT PRIMARY KEY, $UPLOAD_HASH_HASH TEXT);"

        /**
         * From P onward, longVersionCode.toInt() keeps only the low 32 bits, which drops any high
         * bits. If the package lookup fails, the result is 0.
         */
        private fun getAppVersion(context: Context): Int {
            return try {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    info.longVersionCode.toInt()
                } else {
                    info.versionCode
                }
            } catch (e: PackageManager.NameNotFoundException) {
                0
            }
        }
    }

    /**
     * This runs only when the file is new, so the meta table is created with its version column
     * already present and needs no ALTER.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(META_CREATE)
        db.execSQL(LAYOUT_CREATE)
        db.execSQL(TEMPLATE_CREATE)
        db.execSQL(BEACON_CREATE)
        db.execSQL(LAYER_STYLE_CREATE)
        db.execSQL(LAYER_STYLE_CONDITION_CREATE)
        db.execSQL(TRANSLATION_CREATE)
        db.execSQL(EVENT_CREATE)
        db.execSQL(START_CONFIG_CREATE)
        db.execSQL(CONFIG_CREATE)
        db.execSQL(STYLE_CREATE)
        db.execSQL(VIEW_CREATE)
        db.execSQL(ASSET_CREATE)
        db.execSQL(UPLOAD_HASH_CREATE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only a differing version discards list content, while the recreate steps below run in
        // every case.
        if (oldVersion != newVersion) {
            Logger.d("Internal database dropped")

            // Dropping the tables discards all stored list content, which then has to be filled
            // again after the upgrade.
            db.execSQL(LAYOUT_DROP)
            db.execSQL(TEMPLATE_DROP)
            db.execSQL(BEACON_DROP)
            db.execSQL(LAYER_STYLE_DROP)
            db.execSQL(LAYER_STYLE_CONDITION_DROP)
            db.execSQL(TRANSLATION_DROP)
            db.execSQL(EVENT_DROP)
            db.execSQL(START_CONFIG_DROP)
            db.execSQL(CONFIG_DROP)
            db.execSQL(STYLE_DROP)
            db.execSQL(VIEW_DROP)

            // Any exception from the meta cleanup is swallowed, so the upgrade still goes on to
            // recreate the tables.
            try {
                db.execSQL(META_DELETE)
            } catch (e: Exception) {
            }
        }

        // The meta table is fixed first. The CREATE statements then rebuild the dropped tables and
        // leave the untouched assets and uploadHash tables as they are.
        createOrAlterMeta(db)
        db.execSQL(LAYOUT_CREATE)
        db.execSQL(TEMPLATE_CREATE)
        db.execSQL(BEACON_CREATE)
        db.execSQL(LAYER_STYLE_CREATE)
        db.execSQL(LAYER_STYLE_CONDITION_CREATE)
        db.execSQL(TRANSLATION_CREATE)
        db.execSQL(EVENT_CREATE)
        db.execSQL(START_CONFIG_CREATE)
        db.execSQL(CONFIG_CREATE)
        db.execSQL(STYLE_CREATE)
        db.execSQL(VIEW_CREATE)
        db.execSQL(ASSET_CREATE)
        db.execSQL(UPLOAD_HASH_CREATE)
    }

    private fun createOrAlterMeta(db: SQLiteDatabase) {
        // Each row describes one column of the meta table; column 1 holds the column name
        val versionColumn = db.rawQuery("PRAGMA table_info($META_TABLE_NAME)", arrayOf())

        val tableExists = versionColumn.moveToFirst()
        var hasRow = tableExists
        var versionExists = false

        while (hasRow) {
            if (versionColumn.getString(1).equals(META_VERSION)) {
                versionExists = true
                break
            }

            hasRow = versionColumn.moveToNext()
        }

        // The cursor is closed before any schema change runs on the same connection.
        versionColumn.close()

        // If the table exists without a version column, ALTER adds it. If the table exists with
        // one, META_CREATE does nothing. If the table is missing, META_CREATE builds it.
        if (tableExists && !versionExists) {
            db.execSQL(META_ALTER)
        } else {
            db.execSQL(META_CREATE)
        }
    }
}
