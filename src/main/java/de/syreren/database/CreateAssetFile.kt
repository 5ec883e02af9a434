/*
 * Creates a new, empty temp file named asset*.tmp inside tempDir.
 */
package de.syreren.database

import java.io.File

internal suspend fun createAssetFile(tempDir: File): File {
    return File.createTempFile("asset", null, tempDir)
}
