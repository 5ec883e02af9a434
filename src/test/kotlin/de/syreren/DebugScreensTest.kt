package de.syreren

import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import de.syreren.debug.DebugActivity
import de.syreren.debug.DebugVariablesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DebugScreensTest {
    private val app = AppDriver("src/test/resources/debug")

    @After
    fun stopBackend() = app.stop()

    @Test
    fun showDebugViewOpensTheDebugScreenWhoseVariablesListTheSetVariable() {
        val activity = app.start()
        app.click(activity, "Open debug")

        // Polled, because the click's actions may finish on the app's background threads.
        val debugIntent = app.waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(DebugActivity::class.java.name, debugIntent.component?.className)
        val debug = Robolectric.buildActivity(DebugActivity::class.java, debugIntent).setup().get()
        preferences(debug).findPreference<Preference>("variables")!!.performClick()

        val variablesIntent = shadowOf(debug).nextStartedActivity
        assertEquals(DebugVariablesActivity::class.java.name, variablesIntent.component?.className)
        val variables = Robolectric.buildActivity(DebugVariablesActivity::class.java, variablesIntent).setup().get()
        val screen = preferences(variables).preferenceScreen
        // single() fails the test if no row is titled greeting or more than one is.
        val row = (0 until screen.preferenceCount).map { screen.getPreference(it) }.single { it.title == "greeting" }
        assertEquals("hi", row.summary)
    }

    /**
     * Each debug screen must hold exactly one PreferenceFragmentCompat, or single() throws.
     */
    private fun preferences(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().single()
}
