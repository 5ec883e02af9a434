package de.syreren

/**
 * Discards every step, total and progress value passed in.
 */
val mosProgressCallback = fun(step: Int, total: Int, progress: Float?) {
    // Progress updates are ignored
}
