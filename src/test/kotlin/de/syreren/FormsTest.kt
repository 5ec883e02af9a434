package de.syreren

import android.widget.EditText
import android.widget.RadioButton
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Fills a form (a text box, a segmented choice), clears a field of the named form "login" and sends the form. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FormsTest {
    private val app = AppDriver("src/test/resources/forms")

    @After
    fun stopBackend() = app.stop()

    @Test
    fun typedTextAndChosenSegmentReachTheBackend() {
        val activity = app.start()
        app.waitForText(activity, "Send")
        val (name, pw) = app.waitFor { app.views(activity.window.decorView).filterIsInstance<EditText>().takeIf { it.size == 2 } }
        name.setText("Ada")
        pw.setText("secret1")
        app.waitFor { activity.getFormValue("name")?.let { app.mos.getForm("login").getString("pw") } }
        app.waitFor { app.views(activity.window.decorView).filterIsInstance<RadioButton>().firstOrNull { it.text == "Medium" } }.performClick()
        app.waitFor { activity.getFormValue("order.size") }

        app.click(activity, "Clear")
        app.waitFor { pw.text.isEmpty().takeIf { it } }

        app.click(activity, "Send")
        val sent = app.waitFor { app.backend.received.firstOrNull { it.path.startsWith("/submit") } }
        assertEquals("/submit?size=m&login=", sent.path)
        assertEquals(JsonParser.parseString("""{"data":{"name":"Ada","order":{"size":"m"}}}"""), JsonParser.parseString(sent.body))
    }
}
