package de.syreren.evaluable

/**
 * Gives back falseVal's string for the context, adding no logic of its own.
 */
internal suspend fun Evaluable.getDeviceStateFalse(context: EvaluateContext): String {
    return falseVal(context)
}
