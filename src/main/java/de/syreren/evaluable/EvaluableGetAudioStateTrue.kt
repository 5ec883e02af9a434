package de.syreren.evaluable

/**
 * Suspends on trueVal with the same context and returns that string.
 */
internal suspend fun Evaluable.getAudioStateTrue(context: EvaluateContext): String {
    return trueVal(context)
}
