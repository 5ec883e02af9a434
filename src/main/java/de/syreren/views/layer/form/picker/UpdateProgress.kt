/*
 * Sets the bar to the rounded percentage on the main thread, so 42.5 becomes 43; nothing happens
 * while the reference holds no bar.
 */
package de.syreren.views.layer.form.picker

import android.widget.ProgressBar
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateProgress(progressView: Ref.ObjectRef<ProgressBar>, percent: Float) =
    withContext(Dispatchers.Main) {
        progressView.element?.setProgress(percent.roundToInt())
    }
