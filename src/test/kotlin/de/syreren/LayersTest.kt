package de.syreren

import android.graphics.drawable.ColorDrawable
import de.syreren.views.layer.views.LayerGradient
import de.syreren.views.layer.views.LayerImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A first screen of layers: an image from the backend's assets, a one-colour gradient, a progress
 * bar read back by a text through layerStatus, and a chat showing the messages of its table.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LayersTest {
    private val app = AppDriver("src/test/resources/layers")

    @After
    fun stopBackend() = app.stop()

    @Test
    fun screenShowsImageGradientProgressAndChat() {
        val activity = app.start()
        val root = activity.window.decorView
        app.waitForText(activity, "15.0")
        app.waitFor {
            // lays the screen out so that the image loads and the chat's list binds its rows
            app.layout(activity)
            app.texts(root).containsAll(listOf("Hi, anyone there?", "Yes, right here")).takeIf { it }
        }
        app.waitFor { app.views(root).filterIsInstance<LayerImageView>().single().drawable }
        val gradient = app.views(root).filterIsInstance<LayerGradient>().single()
        assertEquals(0xFF2E7D32.toInt(), (gradient.background as ColorDrawable).color)
    }
}
