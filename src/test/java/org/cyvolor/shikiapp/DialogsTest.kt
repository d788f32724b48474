package org.cyvolor.shikiapp

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class DialogsTest : UiBase() {
    // Job 13: a talk opens from the list and back returns to it; a talk is deleted after its confirmation.
    @Test fun openATalkAndDeleteAnother() {
        signIn()
        icon(1).performClick()
        node("Club meeting on Friday.")
        click("Haruki")
        node("Hi! Seen the new episode?")
        back()
        node("Club meeting on Friday.")
        click("Delete")
        node("Delete the dialog with Haruki?")
        rule.onNode(hasText("Delete")).performClick()
        gone("Haruki")
        node("Club meeting on Friday.")
    }

    // Job 14: from another user's profile the panel opens on the talk with them; a sent message shows in it.
    @Test fun sendAMessage() {
        openFriend()
        icon(1).performClick()
        node("Hi! Seen the new episode?")
        icon(2).assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("See you")
        icon(2).performClick()
        node("Message")
        node("See you")
        icon(2).assertIsNotEnabled()
        back()
        gone("See you")
    }
}
