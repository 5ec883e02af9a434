/*
 * Copies the input stream into the file stream on the IO dispatcher, then closes only the output
 * stream.
 */
package de.syreren.views.layer.form.picker

import java.io.FileOutputStream
import java.io.InputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun copyStream(
    inputStream: Ref.ObjectRef<InputStream>,
    buffer: ByteArray,
    outputStream: FileOutputStream,
) {
    withContext(Dispatchers.IO) {
        var read: Int = inputStream.element.read(buffer)
        while (read != -1) {
            // Writes only the bytes just read, since the final read may fill the buffer only
            // partly.
            outputStream.write(buffer, 0, read)
            read = inputStream.element.read(buffer)
        }
        outputStream.close()
    }
}
