/*
 * Creates the file on the IO dispatcher; the result is false when the file already exists.
 */
package de.syreren.views.layer.form.picker

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun createVideoFile(videoFile: File): Boolean =
    withContext(Dispatchers.IO) {
        return@withContext videoFile.createNewFile()
    }
