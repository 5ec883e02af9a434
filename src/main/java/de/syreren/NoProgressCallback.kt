/*
 * A progress callback that ignores every report, for callers that want no feedback.
 */
package de.syreren

object NoProgressCallback: (Int, Int, Int)->Unit { override fun invoke(loaded: Int, from: Int, type: Int) {} }
