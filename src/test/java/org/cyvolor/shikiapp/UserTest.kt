package org.cyvolor.shikiapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import org.junit.Test

class UserTest : UiBase() {
    // Jobs 6 to 11: a friend's profile with its panels; a comment's author opens theirs; back returns.
    @Test fun friendsProfileAndItsPanels() {
        signIn()
        click("Friends")
        click("Haruki")
        node("Male · Tokyo")
        click("Clubs")
        node("Manga Readers")
        back()
        click("Favourite")
        node("Iron Tide")
        click("Manga")
        node("Paper Moon Diary")
        back()
        click("History")
        node("Watching Iron Tide")
        back()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Mecha and slice of life."))
        rule.onAllNodesWithText("About me").assertCountEquals(1)
        node("planned: 5 · watching: 1 · completed: 40")
        click("Comments")
        node("Great list!")
        click("Ren")
        node("Osaka")
        click("Back")
        node("Great list!")
        back()
        click("Back")
        node("Tomoe")
    }

    @Test fun profileErrorRetries() {
        signIn()
        click("Friends")
        node("Haruki")
        System.setProperty("shiki.api", "http://127.0.0.1:1")
        click("Haruki")
        node("Try again")
        System.setProperty("shiki.api", standIn.url)
        click("Try again")
        node("Male · Tokyo")
    }
}
