/*
 * Runnable that copies an input stream into a preallocated array until the shared read count
 * reaches the expected size. It reports progress on the manager's scope and resumes the
 * continuation once, whether done, cancelled or failed.
 */
package de.syreren.net

import java.io.InputStream
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

private class ReadLoop(private val read: Ref.IntRef, private val size: Ref.ObjectRef<Int>, private val callback: NetworkManager.DataCallback, private val continuation: Continuation<Unit>, private val buffer: ByteArray, private val complete: ByteArray, private val networkManager: NetworkManager, private val stream: InputStream, private val sizeFloat: Float) : Runnable {

    override fun run() {
        try {
            // size must be non-null here, or !! throws and the loop resumes with failure.
            while (read.element < size.element!!) {
                // Cancellation resumes with success, not failure, so the array may be only partly
                // filled.
                if (callback.isCancelled()) {
                    continuation.resumeWith(Result.success(Unit))
                    return
                }
                // a failed read is passed on and resumes with failure
                val count = try {
                    stream.read(buffer)
                } catch (e: Throwable) {
                    throw e
                }
                // Each chunk goes at the running offset, so complete must hold at least size
                // bytes.
                buffer.copyInto(complete, read.element, 0, count)
                read.element += count
                networkManager.scope.launch {
                    // Reports a fraction: 512 bytes read of 2048 gives 0.25.
                    callback.progress(read.element / sizeFloat)
                }
            }
            continuation.resumeWith(Result.success(Unit))
        } catch (e: Throwable) {
            continuation.resumeWith(Result.failure(e))
        }
    }
}
