package de.syreren

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendStandIn
import de.syreren.views.layer.views.OverlayView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/**
 * Drives the app as a user does: the backend stand-in on a content folder, the launcher run to its first
 * MosActivity, clicks on layers and the activities that the app starts. Call [stop] when done.
 */
class AppDriver(content: String) {
    val backend: BackendStandIn = BackendStandIn.start(Paths.get(content), 0)
    val mos get() = RuntimeEnvironment.getApplication() as Mos

    /** Runs StartActivity against the stand-in and builds the MosActivity that it starts. */
    fun start(): MosActivity {
        mos.getSharedPreferences(mos.getString(R.string.pref_name), Context.MODE_PRIVATE).edit()
            .putString("customBaseUrl", backend.baseUrl()).commit()
        return next(Robolectric.buildActivity(StartActivity::class.java).setup().get())
    }

    /** Builds the MosActivity that [from] starts next. */
    fun next(from: Activity): MosActivity {
        val intent = waitFor { shadowOf(from).nextStartedActivity }
        return Robolectric.buildActivity(MosActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper and lets the app's background threads work until [probe] gives a value. */
    fun <T> waitFor(seconds: Int = 30, probe: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("the app did not get there in $seconds s")
    }

    /** Waits until [activity] shows [text] and gives its view. */
    fun waitForText(activity: Activity, text: String): TextView =
        waitFor { views(activity.window.decorView).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text } }

    /** Clicks the layer that shows [text], through the clickable overlay that the layer's actions get. */
    fun click(activity: Activity, text: String) {
        var view: View? = waitForText(activity, text)
        while (view != null && view !is OverlayView) view = view.parent as? View
        val overlay = view as OverlayView
        (0 until overlay.childCount).map { overlay.getChildAt(it) }.last { it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Measures and lays out [activity]'s window at the screen's size, as a frame on a device does. */
    fun layout(activity: Activity) {
        val metrics = activity.resources.displayMetrics
        activity.window.decorView.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        activity.window.decorView.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    }

    fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    fun stop() = backend.stop()
}
