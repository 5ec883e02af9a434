package de.syreren.database

import android.app.Application
import android.content.Context
import android.util.JsonReader
import android.util.JsonToken
import android.webkit.URLUtil
import de.syreren.JSON
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ListManager(
    application: Application,
    databaseOptions: ListManagerOptions
) {

    private val ctx: WeakReference<Context> = WeakReference(application.applicationContext)
    private val database = Database(application, databaseOptions.javaClass)
    private val networkManager = NetworkManager()

    private var baseUrl = ""

    private fun readJson(jsonReader: JsonReader): File? {
        var firstRun = true

        // A non-object value is consumed rather than left in place, so the reader still advances
        // past it.
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            // Skip if not an object
            jsonReader.skipValue()
            return null
        }

        // If the context has been collected, nothing is written and the value stays unread.
        val itemDir = ctx.get()?.getFilesDir() ?: return null
        // Each call makes a new uniquely named temp file in the app files dir; deleteOnExit only
        // removes it when the JVM exits normally, so callers must delete it once consumed.
        val itemList = File.createTempFile("json", ".json", itemDir)
        itemList.deleteOnExit()

        val itemFile = FileWriter(itemList)
        itemFile.write("{")

        jsonReader.beginObject()

        while (jsonReader.hasNext()) {
            val name = jsonReader.nextName()

            // Scalar members are dropped, so the written object holds only object- and
            // array-valued members, in input order.
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT && jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
                // Skip if neither an object nor an array
                jsonReader.skipValue()
                continue
            }

            val json = JSON(jsonReader)

            // Separators go before every member but the first written one, so skipped members
            // never leave a stray or leading comma.
            if (firstRun) {
                firstRun = false
            } else {
                itemFile.write(",")
            }

            // The name is written between quotes without escaping, so a name containing a quote or
            // backslash yields invalid JSON.
            itemFile.write("\"$name\":")
            itemFile.write(json.toJSONString())
        }

        // Consumes the closing brace so the reader is positioned after this object for the caller.
        jsonReader.endObject()

        itemFile.write("}")
        itemFile.close()

        return itemList
    }

    private fun readJsonContext(jsonReader: JsonReader): File? {
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            // Skip if not an object
            jsonReader.skipValue()
            return null
        }

        val itemDir = ctx.get()?.getFilesDir() ?: return null
        val itemList = File.createTempFile("json", ".json", itemDir)
        itemList.deleteOnExit()

        val itemFile = FileWriter(itemList)

        val json = JSON(jsonReader);
        itemFile.write(json.toJSONString())

        itemFile.close()

        return itemList
    }

    private fun readJsonDatabase(jsonReader: JsonReader): File? {
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            // Skip if not an object
            jsonReader.skipValue()
            return null
        }

        val itemDir = ctx.get()?.getFilesDir() ?: return null
        val itemList = File.createTempFile("json", ".json", itemDir)
        itemList.deleteOnExit()

        val itemFile = FileWriter(itemList)

        val json = JSON(jsonReader);
        itemFile.write(json.toJSONString())

        itemFile.close()

        return itemList
    }

    private suspend fun checkDatabase(entry: UpdateEntry): Boolean {
        // Returns true only when both hash and URL are present and the stored hash for the URL's
        // last path segment differs; missing data means no update.
        val hash = entry.hash ?: return false
        val name = entry.url?.substringAfterLast("/") ?: return false
        return !database.isUpToDate(name, hash)
    }

    private suspend fun checkAsset(entry: UpdateEntry): Boolean {
        val hash = entry.hash ?: return false
        val name = entry.url?.substringAfterLast("/") ?: return false
        return !database.isAssetUpToDate(name, hash)
    }

    private suspend fun prepareDatabaseUpdate(url: String?, timeout: Int?) : File? {
        if (url == null) {
            return null
        }

        val validUrl = if (!URLUtil.isValidUrl(url)) {
            baseUrl + url
        } else {
            url
        }

        val options = NetworkOptions(validUrl)
        options.timeout = timeout
        options.addSecret = true

        networkManager.getDataSynchronous(options)?.let {
            return readJsonDatabase(
                JsonReader(InputStreamReader(ByteArrayInputStream(it.content, 0, it.content?.size ?: 0)))
            )
        }

        return null
    }

    private suspend fun prepareAssetUpdate(url: String?, timeout: Int?, progressCallback: ((Float) -> Unit)?): File? {
        val validUrl = if (url == null) {
            return null;
        } else if (!URLUtil.isValidUrl(url)) {
            baseUrl + url
        } else {
            url
        }

        val assetDir = ctx.get()?.filesDir ?: return null
        // The target file is prepared before downloading, so it exists even if the request then
        // fails and null is returned.
        val assetFile = withContext(Dispatchers.IO) {
            prepareAssetFile(assetDir)
        }

        val options = NetworkOptions(validUrl)
        options.timeout = timeout
        options.addSecret = true

        networkManager.getDataSynchronous(options, progressCallback)?.let { entry ->
            val content = entry.content
            val stream = FileOutputStream(assetFile)
            stream.use {
                it.write(content)
            }
            return assetFile
        }

        return null
    }
}
