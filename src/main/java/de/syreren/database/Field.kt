/*
 * Describes one table column built from JSON "name", "type" and "query" values. The declared type
 * name is matched case-insensitively to one of the INTEGER, REAL, NUMERIC or TEXT codes. columnDef
 * renders the backtick-quoted name plus that SQL type for use in a column definition. Equality and
 * hashing compare all four values.
 */
package de.syreren.database

import de.syreren.JSON
import java.util.Locale

class Field {

    internal var innerType: Int = 0
        private set
    val query: String?
    val name: String?
    val type: String?

    internal val columnDef: String
        get() {
            val type = when (innerType) {
                INTEGER -> " INTEGER"
                REAL -> " REAL"
                NUMERIC -> " NUMERIC"
                TEXT -> " TEXT"
                else -> " TEXT"
            }
            // For example, name "age" with type "BIGINT" gives "`age` INTEGER". An unknown type
            // (innerType 0) falls back to " TEXT".
            return "`$name`$type"
        }

    internal constructor(json: JSON) {
        // Backticks are stripped so the name cannot end the backtick quoting used in columnDef.
        name = json.getString("name")?.replace("`", "")
        type = json.getString("type")
        query = json.getString("query")
        if (type != null) {
            // unknown types keep innerType 0
            this.innerType = when (type.lowercase(Locale.ROOT)) {
                "int", "int8", "integer", "tinyint", "smallint", "mediumint", "bigint", "unsigned big int", "int2" -> INTEGER
                "real", "double", "double precision", "float" -> REAL
                "numeric", "decimal" -> NUMERIC
                "string", "text", "datetime" -> TEXT
                else -> 0
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Field

        if (name != other.name) return false
        if (type != other.type) return false
        if (query != other.query) return false
        // innerType follows from type, but it is compared anyway to stay consistent with hashCode.
        if (innerType != other.innerType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (query?.hashCode() ?: 0)
        result = 31 * result + innerType
        return result
    }


    companion object {
        const val INTEGER = 1
        const val REAL = 2
        const val NUMERIC = 4
        /**
         * TEXT is 3 and NUMERIC is 4. These codes are only matched for equality, so their order
         * does not matter.
         */
        const val TEXT = 3
    }
}
