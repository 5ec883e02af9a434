/*
 * Executes an OkHttp call on the running thread and resumes the suspended caller with the
 * response, or with whatever the call threw.
 */
package de.syreren.net

import kotlin.coroutines.Continuation
import okhttp3.Call
import okhttp3.Response

private class ResponseCallExecutor(private val continuation: Continuation<Response>, private val call: Call) : Runnable {
    override fun run() {
        try {
            continuation.resumeWith(Result.success(call.execute()))
        } catch (e: Throwable) {
            continuation.resumeWith(Result.failure(e))
        }
    }
}
