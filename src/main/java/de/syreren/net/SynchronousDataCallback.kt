/*
 * DataCallback that drops the delivered data and only forwards progress to an optional function,
 * asking for progress only when one is given.
 */
package de.syreren.net

import java.util.Date

class SynchronousDataCallback(private val progressCallback: ((Float) -> Unit)?) : NetworkManager.DataCallback() {
    override suspend fun gotData(data: ByteArray?, encoding: String?, mime: String?, expires: Date?, statusCode: Int, headers: Map<String, String>?, expiresIn: Long?) {
    }

    override fun wantProgress() = progressCallback != null

    override suspend fun progress(progress: Float) {
        progressCallback?.invoke(progress)
    }
}
