package org.cyvolor.shikiapp

import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test

class FriendTest : UiBase() {
    private fun inFriends(value: Boolean) = assertTrue(server("/api/users/2").contains("\"in_friends\": $value"))

    // Job 12: the toggle's dialog follows inFriends; Yes changes it on the server and on screen, No changes nothing.
    @Test fun removeThenAddAFriend() {
        signIn()
        click("Friends")
        click("Haruki")
        node("Male · Tokyo")
        icon(0).performClick()
        node("Remove friend")
        click("No")
        gone("Remove friend")
        inFriends(true)
        icon(0).performClick()
        click("Yes")
        gone("Remove friend")
        inFriends(false)
        icon(0).performClick()
        node("Add friend")
        click("Yes")
        gone("Add friend")
        inFriends(true)
        icon(0).performClick()
        node("Remove friend")
    }
}
