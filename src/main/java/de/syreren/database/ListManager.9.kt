package de.syreren.database

import de.syreren.JSON
import java.io.File

class ListManager {
    companion object {

    }

    /**
     * type takes one of the *_TYPE codes below, and UpdateEntry's copy of these codes must keep
     * the same values.
     */
    data class UpdateFile(val type: Int, val url: String?, val file: File, val hash: String?) {
        companion object {
            const val LAYOUT_TYPE = 0
            const val BEACON_TYPE = 1
            const val TEMPLATE_TYPE = 2
            const val DATABASE_TYPE = 3
            const val LAYER_STYLE_TYPE = 4
            const val LAYER_STYLE_CONDITION_TYPE = 5
            const val TRANSLATION_TYPE = 6
            const val EVENT_TYPE = 7
            const val START_CONFIG_TYPE = 8
            const val CONFIG_TYPE = 9
            const val STYLE_TYPE = 10
            const val ASSET_TYPE = 11
            const val VIEW_TYPE = 12
        }
    }

    data class UpdateError(val type: Int, val message: String?, val errorCode: Int) {
        companion object {
            const val ERROR_NORMAL = 0
            const val ERROR_FATAL = 1
            const val ERROR_NONE = 2
        }
    }



    private class UpdateList(data: JSON) {
        // Without an "update" key the whole payload is taken as the list
        val list : List<JSON> = data.getListJSON("update") ?: data.toListJSON()
        /**
         * Entries are kept in payload order, one per JSON item.
         */
        val entries = list.map { UpdateEntry(it) }
    }

    private class UpdateEntry(json: JSON) {
        /**
         * Stays -1 when "type" is missing or not one of the names below, and such entries match no
         * UpdateFile type.
         */
        var type = -1
        /**
         * Initializers run in declaration order, so this block must stay above the url init that
         * reads type; moved below it, url would never be set.
         */
        init {
            val typeName = json.getString("type")
            if(typeName != null) {
                // "start_config" and "startConfig" both map to START_CONFIG_TYPE, and "context"
                // maps to CONFIG_TYPE.
                when (typeName) {
                    "view" -> type = UpdateFile.VIEW_TYPE
                    "layout" -> type = UpdateFile.LAYOUT_TYPE
                    "template" -> type = UpdateFile.TEMPLATE_TYPE
                    "layer_style" -> type = UpdateFile.LAYER_STYLE_TYPE
                    "layer_style_condition" -> type = UpdateFile.LAYER_STYLE_CONDITION_TYPE
                    "beacon" -> type = UpdateFile.BEACON_TYPE
                    "translation" -> type = UpdateFile.TRANSLATION_TYPE
                    "database" -> type = UpdateFile.DATABASE_TYPE
                    "asset" -> type = UpdateFile.ASSET_TYPE
                    "start_config" -> type = UpdateFile.START_CONFIG_TYPE
                    "context" -> type = UpdateFile.CONFIG_TYPE
                    "event" -> type = UpdateFile.EVENT_TYPE
                    "style" -> type = UpdateFile.STYLE_TYPE
                    "startConfig" -> type = UpdateFile.START_CONFIG_TYPE
                }
            }
        }

        var url : String? = null
        /**
         * Read for every entry whatever its type, so it may be null.
         */
        var hash = json.getString("hash")

        /**
         * Depends on type already being resolved above; any other type, including -1, keeps url
         * null.
         */
        init {
            // Only databases and assets carry a download url
            if(type == UpdateFile.DATABASE_TYPE || type == UpdateFile.ASSET_TYPE) {
                url = json.getString("url")
            }
        }

        /**
         * Duplicates UpdateFile's codes, so a change to one table has to be made in the other as
         * well.
         */
        companion object {
            const val LAYOUT_TYPE = 0
            const val BEACON_TYPE = 1
            const val TEMPLATE_TYPE = 2
            const val DATABASE_TYPE = 3
            const val LAYER_STYLE_TYPE = 4
            const val LAYER_STYLE_CONDITION_TYPE = 5
            const val TRANSLATION_TYPE = 6
            const val EVENT_TYPE = 7
            const val START_CONFIG_TYPE = 8
            const val CONFIG_TYPE = 9
            const val STYLE_TYPE = 10
            const val ASSET_TYPE = 11
            const val VIEW_TYPE = 12
        }

    }

}
