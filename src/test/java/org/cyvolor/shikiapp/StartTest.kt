package org.cyvolor.shikiapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class StartTest : UiBase() {
    // Job 1 and job 5: the profile tab with its bar; the gear opens settings, which hide the bar until closed.
    @Test fun settingsOpenAndCloseOverTheProfileTab() {
        launch()
        node("Sign in")
        node("Profile")
        icon(0).performClick()
        node("Settings")
        gone("Profile")
        click("Back")
        gone("Settings")
        node("Profile")
        icon(0).performClick()
        node("Settings")
        back()
        gone("Settings")
        rule.onAllNodesWithText("Profile").assertCountEquals(1)
    }
}
