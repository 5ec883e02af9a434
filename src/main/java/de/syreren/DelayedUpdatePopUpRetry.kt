package de.syreren

import kotlinx.coroutines.delay

suspend fun delayedUpdatePopUpRetry(
    app: Mos
) {
    // The delay is configured in seconds
    delay(app.updatePopUpLaterButtonDelay * 1000L)
    app.createUpdatePopUp()
}
