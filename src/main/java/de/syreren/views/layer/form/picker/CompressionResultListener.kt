/*
 * Turns video compression callbacks into the result of a suspended coroutine: success resumes the
 * continuation with the output path, while failure and cancellation resume it with null. Popup and
 * progress-bar work is launched on the activity's coroutine scope, and onProgress writes through
 * the shared progressView reference.
 */
package de.syreren.views.layer.form.picker

import android.widget.ProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.orhanobut.logger.Logger
import de.syreren.MosActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/** Listener for results of video file compression */
class CompressionResultListener(
        private val continuation: Continuation<String?>,
        private val activity: MosActivity,
        private val progressView: Ref.ObjectRef<ProgressBar>
        ) : CompressionListener {
    override fun onSuccess(index: Int, size: Long, path: String?) {

        activity.coroutineScope.launch {
            hideProgressPopup(activity)
        }
        // A Continuation may be resumed only once, so a second terminal callback would throw.
        continuation.resume(path)
    }

    override fun onStart(index: Int) {
        val drawerLayout: DrawerLayout? = activity.drawerLayout
        // Without a drawer layout no popup is shown, but compression and the later hide calls
        // still run.
        if (drawerLayout == null) return
        activity.coroutineScope.launch {
            showProgressPopup(activity, drawerLayout, progressView)
        }
    }

    override fun onFailure(index: Int, failureMessage: String) {
        Logger.e("Could not compress video: $failureMessage")
        activity.coroutineScope.launch {
            hideProgressPopup(activity)
        }
        continuation.resume(null)
    }

    override fun onProgress(index: Int, percent: Float) {
        activity.coroutineScope.launch {
            // Fractional percent is truncated, and updates are dropped while no bar is set.
            progressView.element?.progress = percent.toInt()
        }
    }

    override fun onCancelled(index: Int) {
        activity.coroutineScope.launch {
            hideProgressPopup(activity)
        }
        continuation.resume(null)
    }
}
