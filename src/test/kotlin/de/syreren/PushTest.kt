package de.syreren

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import de.syreren.utils.FCMService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

/**
 * A push while the push history is on screen: its notification, the shown history and its row; then the
 * update checks after the start (an unchanged backend reports nothing, a changed one shows the pop-up once).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PushTest {
    private val content = Files.createTempDirectory("push").toFile().also { File("src/test/resources/push").copyRecursively(it) }
    private val app = AppDriver(content.path)

    @After
    fun stopBackend() {
        app.stop()
        content.deleteRecursively()
    }

    @Test
    fun pushIsNotifiedAndShownInTheOpenHistory() {
        val activity = app.start()
        app.waitForText(activity, "no history")

        Robolectric.buildService(FCMService::class.java).get().onMessageReceived(
            RemoteMessage.Builder("app@fcm.googleapis.com").setMessageId("m1")
                .addData("contentTitle", "Doors open").addData("contentText", "Hall B at ten").build())

        val notification = app.waitFor { shadowOf(app.mos.getSystemService(NotificationManager::class.java)).allNotifications.firstOrNull() }
        assertEquals("Doors open", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        app.waitForText(activity, "Doors open")
        val row = runBlocking { app.mos.backendService.database!!.pushHistoryQuery("all", null) }.single()
        assertEquals("Hall B at ten", row.getString("text"))

        val listManager = app.mos.backendService.listManager!!
        val check = { app.waitFor { runBlocking { listManager.updateRunnable()() }.takeIf { it.errorCode != 1 } } }
        check()
        assertFalse(app.mos.updateAvailable)
        File(content, "assets").mkdir()
        File(content, "assets/new.txt").writeText("new")
        check()
        check()
        app.waitFor { ShadowDialog.getShownDialogs().takeIf { it.isNotEmpty() } }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
