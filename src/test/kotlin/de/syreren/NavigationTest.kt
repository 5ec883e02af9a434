package de.syreren

import android.view.View
import android.view.ViewGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A second view opened with showView runs its own view events, and its layers lie below its navbar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NavigationTest {
    private val app = AppDriver("src/test/resources/navigation")

    @After
    fun stopBackend() = app.stop()

    @Test
    fun secondViewRunsItsEventsAndLiesBelowItsNavbar() {
        val home = app.start()
        app.click(home, "Open second")
        val second = app.next(home)

        app.click(second, "Ping")
        assertEquals("fired", app.waitFor { app.mos.getAllGlobalVariables()["v2"] })

        val navbar = second.findViewById<View>(R.id.navbar)
        val ping = app.waitForText(second, "Ping")
        val where = IntArray(2)
        val below = runCatching {
            app.waitFor(10) {
                app.layout(second)
                ping.getLocationInWindow(where)
                true.takeIf { navbar.height > 0 && where[1] >= navbar.bottom }
            }
        }.isSuccess
        assertTrue("Ping at y=${where[1]}, navbar bottom ${navbar.bottom}", below)
        assertEquals(0, (navbar as ViewGroup).getChildAt(0).left)
    }
}
