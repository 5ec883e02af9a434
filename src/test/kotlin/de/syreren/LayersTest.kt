package de.syreren

import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import de.syreren.custom.GridDecoration
import de.syreren.views.layer.views.LayerGradient
import de.syreren.views.layer.views.LayerGridView
import de.syreren.views.layer.views.LayerImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A first screen of layers: an image from the backend's assets, a one-colour gradient, a progress
 * bar read back by a text through layerStatus, a chat showing the messages of its table, a QR
 * code too long to encode and a grid spaced by the layer style for grids.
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
        // a code too long for a QR code shows the layer's error text
        app.waitFor { app.views(root).filterIsInstance<TextView>().singleOrNull { it.text == "Code too long" && it.isShown } }
        // the grids' style spaces the grid's cells by 16 px
        val grid = app.waitFor { app.views(root).filterIsInstance<LayerGridView>().singleOrNull() }
        val spacing = app.waitFor(5) { (grid.getItemDecorationAt(0) as GridDecoration).takeIf { it.spaceLeft + it.spaceRight > 0 } }
        assertEquals(16, spacing.spaceLeft + spacing.spaceRight)
    }
}
