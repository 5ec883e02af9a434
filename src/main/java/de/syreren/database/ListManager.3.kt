package de.syreren.database

import android.util.JsonReader
import android.util.JsonToken
import com.orhanobut.logger.Logger
import de.syreren.JSON
import de.syreren.layers.LayoutStore
import java.io.File

// Parses the update JSON, keeps the update list, and passes each section with its hash
// to the matching store.
class ListManager(
        private val layoutStore: LayoutStore,
        private val templateStore: TemplateStore,
        private val layerStyleStore: LayerStyleStore,
        private val translationStore: TranslationStore,
        private val beaconStore: BeaconStore,
        private val eventStore: EventStore,
        private val startConfigStore: StartConfigStore,
        private val viewStore: ViewStore,
        private val configStore: ConfigStore,
        private val styleStore: StyleStore
) {
    private class UpdateList(data: JSON) {

        /**
         * An "update" key holds the list; if there is none, the data itself is taken as the list.
         */
        val list = data.getListJSON("update") ?: data.toListJSON()

        val entries = list.map { UpdateEntry(it) }
    }

    /**
     * Loads the sections provided in one preload JSON as files and merges them into the app database
     */
    private suspend fun updateFromReaderForPreload(reader: JsonReader): UpdateList? {

        // Stays null when the JSON has no "update" key; the sections are still written in that
        // case.
        var ret: UpdateList? = null

        // Each section file is kept only together with its hash; a section whose hash is missing
        // or not a string is read but never written.
        var layoutsFile: File? = null
        var layoutHash: String? = null
        var templatesFile: File? = null
        var templateHash: String? = null
        var layerStylesFile: File? = null
        var layerStyleHash: String? = null
        var layerStyleConditionsFile: File? = null
        var layerStyleConditionHash: String? = null
        var translationsFile: File? = null
        var translationHash: String? = null
        var globalEventsFile: File? = null
        var globalEventsHash: String? = null
        var beaconsFile: File? = null
        var beaconHash: String? = null
        var startConfigsFile: File? = null
        var startConfigHash: String? = null
        var viewsFile: File? = null
        var viewHash: String? = null
        var contextFile: File? = null
        var contextHash: String? = null
        var stylesFile: File? = null
        var styleHash: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may come in any order, so every section and hash is only collected here and
            // nothing is written until the whole object has been read.
            when (val name = reader.nextName()) {
                // the entries of a "response" object are read as if they were on the top level
                "response" -> if (reader.peek() == JsonToken.BEGIN_OBJECT) reader.beginObject() else reader.skipValue()

                "update" -> {
                    // The "update" value is read into a JSON object straight from the stream and
                    // is not written to a file.
                    ret = UpdateList(JSON(reader))
                }

                "layouts" -> layoutsFile = readJson(reader)

                "layoutHash" -> if (reader.peek() == JsonToken.STRING) layoutHash = reader.nextString() else reader.skipValue()

                "templates" -> templatesFile = readJson(reader)

                "templateHash" -> if (reader.peek() == JsonToken.STRING) templateHash = reader.nextString() else reader.skipValue()

                "layerStyles" -> layerStylesFile = readJson(reader)

                "layerStyleHash" -> if (reader.peek() == JsonToken.STRING) layerStyleHash = reader.nextString() else reader.skipValue()

                "layerStyleConditions" -> layerStyleConditionsFile = readJson(reader)

                "layerStyleConditionHash" -> if (reader.peek() == JsonToken.STRING) layerStyleConditionHash = reader.nextString() else reader.skipValue()

                "translations" -> translationsFile = readJson(reader)

                "translationHash" -> if (reader.peek() == JsonToken.STRING) translationHash = reader.nextString() else reader.skipValue()

                "globalEvents" -> globalEventsFile = readJson(reader)

                "globalEventsHash" -> if (reader.peek() == JsonToken.STRING) globalEventsHash = reader.nextString() else reader.skipValue()

                "beacons" -> beaconsFile = readJson(reader)

                "beaconHash" -> if (reader.peek() == JsonToken.STRING) beaconHash = reader.nextString() else reader.skipValue()

                "startConfigs" -> startConfigsFile = readJson(reader)

                "startConfigHash" -> if (reader.peek() == JsonToken.STRING) startConfigHash = reader.nextString() else reader.skipValue()

                "views" -> viewsFile = readJson(reader)

                "viewHash" -> if (reader.peek() == JsonToken.STRING) viewHash = reader.nextString() else reader.skipValue()

                "context" -> contextFile = readJsonContext(reader)

                "contextHash" -> if (reader.peek() == JsonToken.STRING) contextHash = reader.nextString() else reader.skipValue()

                "styles" -> stylesFile = readJson(reader)

                "styleHash" -> if (reader.peek() == JsonToken.STRING) styleHash = reader.nextString() else reader.skipValue()

                else -> {
                    // Unknown keys are logged and skipped so that new sections do not break
                    // parsing.
                    Logger.e("unknown: " + name)
                    reader.skipValue() // ignore unknown object
                }
            }
        }

        // The reader is closed before any store is written, so all sections are already in files
        // at that point.
        reader.close()

        // writing preloads
        // layouts
        if (layoutsFile != null && layoutHash != null)
            // If a key appears twice, only its last value reaches the store.
            layoutStore.addLayouts(layoutsFile, layoutHash)

        // templates
        if (templatesFile != null && templateHash != null)
            templateStore.addTemplate(templatesFile, templateHash)

        // layerStyles
        if (layerStylesFile != null && layerStyleHash != null)
            layerStyleStore.addLayerStyles(layerStylesFile, layerStyleHash)

        // layerStyleConditions
        if (layerStyleConditionsFile != null && layerStyleConditionHash != null)
            // Layer style conditions go into the same store as layer styles, but with their own
            // file and hash.
            layerStyleStore.addLayerStyleConditions(layerStyleConditionsFile, layerStyleConditionHash)

        // translations
        if (translationsFile != null && translationHash != null)
            translationStore.addTranslations(translationsFile, translationHash)

        // globalEventStore
        if (globalEventsFile != null && globalEventsHash != null)
            eventStore.addEvents(globalEventsFile, globalEventsHash)

        // beaconStore
        if (beaconsFile != null && beaconHash != null)
            beaconStore.addBeacons(beaconsFile, beaconHash)

        // start Configs
        if (startConfigsFile != null && startConfigHash != null)
            startConfigStore.addStartConfig(startConfigsFile, startConfigHash)

        // views
        if (viewsFile != null && viewHash != null)
            viewStore.addViews(viewsFile, viewHash)

        // context
        if (contextFile != null && contextHash != null)
            // The "context" section is read by readJsonContext rather than readJson, and it is
            // stored through the config store.
            configStore.addConfig(contextFile, contextHash)

        // styles
        if (stylesFile != null && styleHash != null)
            styleStore.addStyle(stylesFile, styleHash)

        return ret
    }
}
