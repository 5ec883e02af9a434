/*
 * Passes the context on to falseVal and returns its result unchanged.
 */
package de.syreren.evaluable

internal suspend fun Evaluable.getAppStateFalse(context: EvaluateContext): String {
    return falseVal(context)
}
