package org.cyvolor.shikiapp

import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test

class FriendTest : UiBase() {
    // Opens the toggle's dialog, whose title follows inFriends, answers it, then asks the stand-in.
    private fun answer(title: String, button: String, inFriends: Boolean) {
        icon(0).performClick()
        node(title)
        click(button)
        gone(title)
        assertTrue(server("/api/users/2").contains("\"in_friends\": $inFriends"))
    }

    // Job 12: No changes nothing; Yes removes, then adds, on the server and on screen.
    @Test fun removeThenAddAFriend() {
        openFriend()
        answer("Remove friend", "No", true)
        answer("Remove friend", "Yes", false)
        answer("Add friend", "Yes", true)
        icon(0).performClick()
        node("Remove friend")
    }
}
