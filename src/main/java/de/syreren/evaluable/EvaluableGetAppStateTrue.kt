package de.syreren.evaluable

/**
 * Passes the context on to trueVal and returns its result unchanged.
 */
internal suspend fun Evaluable.getAppStateTrue(context: EvaluateContext): String {
    return trueVal(context)
}
