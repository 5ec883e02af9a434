/*
 * Runs an OkHttp call blocking on the thread that executes this Runnable, then resumes the
 * continuation with the response or the error.
 */
package de.syreren.net

import kotlin.coroutines.Continuation
import okhttp3.Call
import okhttp3.Response

private class CallExecutor(private val continuation: Continuation<Response>, private val call: Call) : Runnable {
    override fun run() {
        try {
            continuation.resumeWith(Result.success(call.execute()))
        } catch (e: Throwable) {
            continuation.resumeWith(Result.failure(e))
        }
    }
}
