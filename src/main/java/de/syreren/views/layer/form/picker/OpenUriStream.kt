/*
 * Opens the URI held in the reference through the activity's content resolver on the IO
 * dispatcher; the result may be null.
 */
package de.syreren.views.layer.form.picker

import android.net.Uri
import de.syreren.MosActivity
import java.io.InputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MosActivity.openUriStream(uri: Ref.ObjectRef<Uri>): InputStream? =
    withContext(Dispatchers.IO) {
        return@withContext contentResolver.openInputStream(uri.element)
    }
