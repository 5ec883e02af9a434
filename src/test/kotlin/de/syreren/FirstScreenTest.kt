package de.syreren

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Paths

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
    private lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        backend = BackendStandIn.start(Paths.get(System.getProperty("content") ?: "stubs/backend/sample"), 0)
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    @Test
    fun launcherShowsTheFirstScreenOfTheBackend() {
        val mos = org.robolectric.RuntimeEnvironment.getApplication() as Mos
        mos.getSharedPreferences(mos.getString(R.string.pref_name), Context.MODE_PRIVATE).edit()
            .putString("customBaseUrl", backend.baseUrl()).commit()

        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val intent = waitFor { shadowOf(start).nextStartedActivity }
        val activity = Robolectric.buildActivity(MosActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        val expected = System.getProperty("expect") ?: "Hello from the backend"
        waitFor { texts(root).firstOrNull { it == expected } }

        val width = activity.resources.displayMetrics.widthPixels
        val height = activity.resources.displayMetrics.heightPixels
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        describe(root, "")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/first-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(texts(root).contains(expected))
    }

    /** Runs the main looper and lets the app's background threads work until [probe] gives a value. */
    private fun <T> waitFor(probe: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("the app did not get there in 30 s")
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun describe(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val colour = (view.background as? ColorDrawable)?.let { " background #%08X".format(it.color) } ?: ""
        val text = (view as? TextView)?.let { " \"${it.text}\" colour #%08X size %.0fpx".format(it.currentTextColor, it.textSize) } ?: ""
        println("$indent${view.javaClass.simpleName} ${view.width}x${view.height} at ${view.left},${view.top}$colour$text")
        if (view is ViewGroup) (0 until view.childCount).forEach { describe(view.getChildAt(it), "$indent  ") }
    }
}
