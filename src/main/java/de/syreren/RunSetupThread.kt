package de.syreren

/**
 * Run the given suspend closure setupThread to set up the app
 */
internal suspend fun runSetupThread(setupThread: suspend () -> Unit) {
    // The closure runs in the caller's coroutine, so setup finishes before this function returns.
    setupThread()
}
