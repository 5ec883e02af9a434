/*
 * Bundles a file or file descriptor with optional name, type, three key strings and a flag.
 */
package de.syreren.net

import android.os.ParcelFileDescriptor

import java.io.File

data class FileWrapper(
    val file: File?, val fileDescriptor: ParcelFileDescriptor?,
    val name: String?, val type: String?,
    val nameKey: String?, val typeKey: String?, val dataKey: String?, val fromMultiple: Boolean
)
