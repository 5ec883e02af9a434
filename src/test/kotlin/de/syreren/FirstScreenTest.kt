package de.syreren

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the launcher against the backend stand-in and runs it to the first screen: StartActivity, the
 * update, the start config, MosActivity, MosFragment, ContainerView and its layer views. Prints what the
 * screen shows and saves it as target/first-screen.png. `-Dcontent=<folder>` serves another content folder,
 * `-Dexpect=<text>` names the text the screen must show.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FirstScreenTest {
    private val app = AppDriver(System.getProperty("content") ?: "stubs/backend/sample")

    @After
    fun stopBackend() = app.stop()

    @Test
    fun launcherShowsTheFirstScreenOfTheBackend() {
        val activity = app.start()
        val root = activity.window.decorView
        val expected = System.getProperty("expect") ?: "Hello from the backend"
        app.waitForText(activity, expected)

        val width = activity.resources.displayMetrics.widthPixels
        val height = activity.resources.displayMetrics.heightPixels
        app.layout(activity)
        describe(root, "")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/first-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(app.texts(root).contains(expected))
    }

    private fun describe(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val colour = (view.background as? ColorDrawable)?.let { " background #%08X".format(it.color) } ?: ""
        val text = (view as? TextView)?.let { " \"${it.text}\" colour #%08X size %.0fpx".format(it.currentTextColor, it.textSize) } ?: ""
        println("$indent${view.javaClass.simpleName} ${view.width}x${view.height} at ${view.left},${view.top}$colour$text")
        if (view is ViewGroup) (0 until view.childCount).forEach { describe(view.getChildAt(it), "$indent  ") }
    }
}
