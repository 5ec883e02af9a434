package de.syreren.evaluable

/**
 * Gives back trueVal's string for the context, adding no logic of its own.
 */
internal suspend fun Evaluable.getDeviceStateTrue(context: EvaluateContext): String {
    return trueVal(context)
}
