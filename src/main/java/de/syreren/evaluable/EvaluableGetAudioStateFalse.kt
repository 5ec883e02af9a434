package de.syreren.evaluable

/**
 * Suspends on falseVal with the same context and returns that string.
 */
internal suspend fun Evaluable.getAudioStateFalse(context: EvaluateContext): String {
    return falseVal(context)
}
