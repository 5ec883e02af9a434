/*
 * Closes the input stream held in the shared reference, running the blocking call on the IO
 * dispatcher.
 */
package de.syreren.views.layer.form.picker

import java.io.InputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun closeStream(inputStream: Ref.ObjectRef<InputStream>) {
    withContext(Dispatchers.IO) {
        inputStream.element.close()
    }
}
