package org.cyvolor.shikiapp

import android.provider.Settings
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.cyvolor.shikiapp.di.preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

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

    // While a server that never answers keeps the profile loading, its indicator stands in the screen's middle.
    @Test fun loadingIndicatorIsCentred() {
        ServerSocket(0).use {
            System.setProperty("shiki.api", "http://127.0.0.1:${it.localPort}")
            launch("app://login?code=test")
            node("Loading")
            val indicator = rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNode()
            assertEquals(rule.onRoot().fetchSemanticsNode().boundsInRoot.center.x, indicator.boundsInRoot.center.x, 1f)
        }
    }
}
