package de.syreren

import android.view.View
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A table from the backend shown in a smartList; a tap on a row runs the row's action with the row's fields. A layout
 * layer over the same table shows its first row, which leaves a field out, through its template.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SmartListTest {
    private val app = AppDriver("src/test/resources/lists")

    @After
    fun stopBackend() = app.stop()

    @Test
    fun tableRowsShowInASmartListAndALayoutLayerAndRowActionsUseTheRow() {
        val activity = app.start()
        app.waitForText(activity, "Apple")
        app.waitForText(activity, "L-Apple")
        var row: View? = app.waitForText(activity, "Banana")
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
        app.waitFor { runBlocking { app.mos.getGlobalVariable("picked") }?.takeIf { it == "Banana" } }
        // a table source with a request and no update settings is fetched once
        assertEquals(1, app.backend.fetched.count { it == "/data/items" })
    }
}
