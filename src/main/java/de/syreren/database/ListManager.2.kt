package de.syreren.database

import android.content.Context
import android.util.JsonReader
import android.util.JsonToken
import com.orhanobut.logger.Logger
import de.syreren.JSON
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.lang.ref.WeakReference

// Handles the update flow: reads the update descriptor, preloads database tables and bundled
// assets, and reads the individual JSON sections.
class ListManager(private val database: Database, private val ctx: WeakReference<Context>) {

    /**
     * Any exception while reading or copying makes this return false with an empty list, so files
     * already added to updateFiles are not passed on. An empty reader or a non-object first token
     * still counts as success with no files.
     */
    suspend fun updateWithPreloadFile(
            reader: JsonReader
    ): Pair<Boolean, List<UpdateFile>> {
        return try {
            val updateFiles = mutableListOf<UpdateFile>()
            if (reader.hasNext()) {
                val token = reader.peek()
                if (token == JsonToken.BEGIN_OBJECT) {
                    val updateList: UpdateList? = updateFromReaderForPreload(reader)
                    val entryList = updateList?.entries ?: listOf()

                    // Only entries of type 3 and type 11 are handled here; entries of any other
                    // type are read but ignored.
                    val tables = entryList.filter { it.type == 3 }
                    val assets = entryList.filter { it.type == 11 }

                    tables.forEach { entry ->
                        val url = entry.url ?: return@forEach
                        // The table name is the last path segment of the url, so "a/b/users" reads
                        // the bundled asset "bundle/db_table/users.json" and inserts into table
                        // "users".
                        val table = url.substringAfterLast("/")
                        val jsonFileName = "$table.json"
                        val jsonString =
                                ctx.get()?.assets?.open("bundle/db_table/$jsonFileName")?.bufferedReader()
                                        ?.use { it.readText() }
                        // If the context is gone or the bundled file cannot be opened, jsonString
                        // is null and the insert is skipped.
                        jsonString?.encodeToByteArray()?.let {
                            database.insertDataFromBytes(table, it, null, null, null)
                        }
                        val bundledJsonFile =
                                File.createTempFile("json", ".json", ctx.get()?.filesDir)
                        bundledJsonFile.deleteOnExit()
                        val writer = FileWriter(bundledJsonFile)
                        writer.write(jsonString)
                        writer.close()
                        // Table files carry no hash, unlike the sections built in
                        // updateFromReader.
                        updateFiles.add(UpdateFile(3, table, bundledJsonFile, null))
                    }

                    assets.forEach { entry ->
                        val url = entry.url ?: return@forEach
                        // An asset entry without both url and hash is skipped, because its hash is
                        // needed to record the copy.
                        val hash = entry.hash ?: return@forEach

                        val assetName = url.substringAfterLast("/")

                        // Mode 0 is Context.MODE_PRIVATE, so the directory is private to the app.
                        val filename = File(ctx.get()?.getDir("assets", 0), assetName)
                        ctx.get()?.assets?.open("bundle/asset/$assetName")?.use { inputStream ->
                            FileOutputStream(filename).use { outputStream ->
                                inputStream.copyTo(outputStream, 1024)
                                // The hash is stored only after copyTo has returned, so a failed
                                // copy leaves the previous hash in place. The exception still
                                // reaches the outer catch.
                                database.updateAssetHash(assetName, hash)
                            }
                        }
                    }

                    true to updateFiles
                } else true to updateFiles
            } else true to updateFiles
        } catch (ex: Exception) {
            false to emptyList()
        }
    }

    /**
     * Sections and their hashes may arrive in any key order, because they are collected first and
     * paired after the whole object is read. A section becomes an UpdateFile only when both its
     * file and its hash are present. If a key repeats, the later value wins.
     */
    private fun updateFromReader(reader: JsonReader): Pair<UpdateList?, List<UpdateFile>> {
        val updateFiles = mutableListOf<UpdateFile>()
        var updateList: UpdateList? = null
        var layoutsFile: File? = null
        var layoutsHash: String? = null
        var templatesFile: File? = null
        var templatesHash: String? = null
        var layerStylesFile: File? = null
        var layerStylesHash: String? = null
        var layerStyleConditionsFile: File? = null
        var layerStyleConditionsHash: String? = null
        var translationsFile: File? = null
        var translationsHash: String? = null
        var globalEventsFile: File? = null
        var globalEventsHash: String? = null
        var beaconsFile: File? = null
        var beaconsHash: String? = null
        var startConfigsFile: File? = null
        var startConfigsHash: String? = null
        var contextFile: File? = null
        var contextHash: String? = null
        var stylesFile: File? = null
        var stylesHash: String? = null
        var viewsFile: File? = null
        var viewsHash: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (val name = reader.nextName()) {
                "context" -> contextFile = readJsonContext(reader)
                "response" -> {
                    // Entering the "response" object lets its members be read in the same loop as
                    // top-level keys. A non-object value is skipped instead.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        reader.beginObject()
                    } else {
                        reader.skipValue()
                    }
                }
                "contextHash" -> {
                    // A hash that is not a string (for example null or a number) is skipped and
                    // leaves the hash unset, so that section is dropped.
                    if (reader.peek() == JsonToken.STRING) {
                        contextHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "layouts" -> layoutsFile = readJson(reader)
                "layoutHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        layoutsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "templates" -> templatesFile = readJson(reader)
                "templateHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        templatesHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "layerStyles" ->
                        layerStylesFile = readJson(reader)
                "layerStyleHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        layerStylesHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "layerStyleConditions" ->
                        layerStyleConditionsFile = readJson(reader)
                "layerStyleConditionHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        layerStyleConditionsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "translations" ->
                        translationsFile = readJson(reader)
                "translationHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        translationsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "globalEvents" ->
                        globalEventsFile = readJson(reader)
                "globalEventsHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        globalEventsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "beacons" -> beaconsFile = readJson(reader)
                "beaconHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        beaconsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "startConfigs" ->
                        startConfigsFile = readJson(reader)
                "startConfigHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        startConfigsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "styles" -> stylesFile = readJson(reader)
                "styleHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        stylesHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                "update" -> updateList = JSON(reader).let { json -> UpdateList(json) }
                "views" -> viewsFile = readJson(reader)
                "viewHash" -> {
                    if (reader.peek() == JsonToken.STRING) {
                        viewsHash = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                else -> {
                    // Unknown keys are logged and skipped so that new server fields do not break
                    // parsing.
                    Logger.e("unknown: $name")
                    reader.skipValue()
                }
            }
        }

        // The reader is closed here, so callers must not read from it afterwards.
        reader.close()

        // The order of updateFiles is fixed by these checks, not by the JSON key order: 0, 2, 4,
        // 5, 6, 7, 1, 8, 9, 10, 12.
        if (layoutsFile != null && layoutsHash != null) {
            updateFiles.add(UpdateFile(0, null, layoutsFile!!, layoutsHash))
        }
        if (templatesFile != null && templatesHash != null) {
            updateFiles.add(UpdateFile(2, null, templatesFile!!, templatesHash))
        }
        if (layerStylesFile != null && layerStylesHash != null) {
            updateFiles.add(UpdateFile(4, null, layerStylesFile!!, layerStylesHash))
        }
        if (layerStyleConditionsFile != null && layerStyleConditionsHash != null) {
            updateFiles.add(
                    UpdateFile(
                            5,
                            null,
                            layerStyleConditionsFile!!,
                            layerStyleConditionsHash
                    )
            )
        }
        if (translationsFile != null && translationsHash != null) {
            updateFiles.add(UpdateFile(6, null, translationsFile!!, translationsHash))
        }
        if (globalEventsFile != null && globalEventsHash != null) {
            updateFiles.add(UpdateFile(7, null, globalEventsFile!!, globalEventsHash))
        }
        if (beaconsFile != null && beaconsHash != null) {
            updateFiles.add(UpdateFile(1, null, beaconsFile!!, beaconsHash))
        }
        if (startConfigsFile != null && startConfigsHash != null) {
            updateFiles.add(UpdateFile(8, null, startConfigsFile!!, startConfigsHash))
        }
        if (contextFile != null && contextHash != null) {
            updateFiles.add(UpdateFile(9, null, contextFile!!, contextHash))
        }
        if (stylesFile != null && stylesHash != null) {
            updateFiles.add(UpdateFile(10, null, stylesFile!!, stylesHash))
        }
        if (viewsFile != null && viewsHash != null) {
            updateFiles.add(UpdateFile(12, null, viewsFile!!, viewsHash))
        }

        return updateList to updateFiles
    }

    private class UpdateList(data: JSON) {
        /**
         * This accepts either an object holding an "update" list or the data itself as a list.
         */
        val list: List<JSON> = data.getListJSON("update") ?: data.toListJSON()

        val entries: List<UpdateEntry> = list.map {
            UpdateEntry(it)
        }
    }
}
