package de.syreren

import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The application as the host creates it: Mos.onCreate registers the actions and builds the backend. */
@RunWith(RobolectricTestRunner::class)
class MosTest {

    @Test
    fun onCreateRegistersTheActionsAndBuildsTheBackend() {
        val mos = RuntimeEnvironment.getApplication() as Mos
        val backend = mos.backendService
        runBlocking { backend.initJob!!.await() }
        assertNotNull(backend.database)
        assertNotNull(backend.listManager)
        assertNotNull(backend.networkManager)
        assertNotNull(backend.layoutStore)
        assertNotNull(backend.viewStore)
        assertNotNull(backend.startConfigStore)

        val field = AFEventHandling::class.java.getDeclaredField("actions").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val actions = field.get(AFEventHandling) as Map<ActionType, *>
        for (type in listOf(ActionType.showView, ActionType.setVariable, ActionType.submitForm, ActionType.showMessage)) {
            assertTrue("$type is registered", actions.containsKey(type))
        }
    }
}
