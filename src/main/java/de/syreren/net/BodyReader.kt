/*
 * Runnable that reads a whole response body into bytes and resumes the waiting coroutine with
 * them, or with the thrown error.
 */
package de.syreren.net

import kotlin.coroutines.Continuation
import okhttp3.ResponseBody

private class BodyReader(private val continuation: Continuation<ByteArray>, private val body: ResponseBody) : Runnable {
    override fun run() {
        try {
            continuation.resumeWith(Result.success(body.bytes()))
        } catch (e: Throwable) {
            continuation.resumeWith(Result.failure(e))
        }
    }
}
