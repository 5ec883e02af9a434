package de.syreren

import android.content.Context
import android.content.res.AssetManager
import android.util.JsonReader

object AFBundle {

    /**
     * This method checks whether the bundle folder contains any files
     *
     * @param context Context
     * @return true if the bundle folder is not empty
     */
    fun checkForPreloadBundle(context: Context): Boolean {
        return context.assets.list("bundle")?.size ?: 0 > 0
    }

    /**
     * This method validates the preloaded bundle
     *
     * @param context the apps context
     * @return true if the bundle contains an update.json and false if not
     */
    fun validatePreloadBundle(context: Context): Boolean {
        // Only checks that bundle/update.json is listed; its content is not read.
        return context.assets.list("bundle")?.contains("update.json") ?: false
    }

    /**
     * The caller must close the reader; opening throws if bundle/update.json is absent.
     */
    fun getUpdateJsonFromPreloadBundle(context: Context): JsonReader {
        return JsonReader(
            context.assets.open("bundle/update.json", AssetManager.ACCESS_STREAMING)
                .bufferedReader()
        )
    }

}
