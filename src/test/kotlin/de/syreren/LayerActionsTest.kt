package de.syreren

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A layer's actions as the app runs them from its first screen: a switch on an unset variable falls
 * through to `_default`, decodeJWT reads a base64url payload, an if checks what the switch stored and
 * a text shows the variable that it sets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LayerActionsTest {
    private val app = AppDriver("src/test/resources/actions")

    @After
    fun stopBackend() = app.stop()

    @Test
    fun switchFallsToDefaultAndTheTextShowsTheVariable() {
        val activity = app.start()
        app.click(activity, "Tap")
        app.waitForText(activity, "default for Zoë")
    }
}
