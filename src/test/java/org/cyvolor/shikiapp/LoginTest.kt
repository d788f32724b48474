package org.cyvolor.shikiapp

import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.cyvolor.shikiapp.di.preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : UiBase() {
    // Job 2: the site's links are not approved here, so the login screen asks for the link settings.
    @Test fun notApprovedOpensTheLinkSettings() {
        launch()
        node("Pay attention!")
        click("To link settings")
        scenario.onActivity {
            val intent = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, intent.action)
            assertEquals("package:org.cyvolor.shikiapp", intent.dataString)
        }
    }

    // Jobs 3 and 4: the redirect's code signs in to the own profile; the user icon signs out.
    @Test fun redirectSignsInAndUserIconSignsOut() {
        signIn()
        node("Tomoe")
        assertEquals(1L, preferences.userId)
        assertEquals("{\"id\": 1, \"nickname\": \"Tomoe\", \"last_online\": \"online\"}", server("/api/users/whoami"))
        rule.onAllNodesWithText("Statistics").assertCountEquals(0)
        rule.onAllNodesWithText("About me").assertCountEquals(0)
        icon(0).performClick()
        node("Pay attention!")
        assertNull(preferences.token)
        assertNull(preferences.userId)
    }

    @Test fun networkErrorRetries() {
        unreachable {
            launch("app://login?code=test")
            node("Update")
        }
        click("Update")
        node("Tomoe")
    }
}
