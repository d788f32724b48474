package org.cyvolor.shikiapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import org.junit.Test

class UserTest : UiBase() {
    // Jobs 6 and 7: a friend's profile, opened from the own friends panel: brief, statistics and about (its heading once); the back arrow returns.
    @Test fun profile() {
        openFriend()
        node("planned: 5 · watching: 1 · completed: 40")
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Mecha and slice of life."))
        rule.onAllNodesWithText("About me").assertCountEquals(1)
        click("Back")
        node("Tomoe")
    }

    @Test fun profileErrorRetries() {
        signIn()
        click("Friends")
        node("Haruki")
        unreachable {
            click("Haruki")
            node("Try again")
        }
        click("Try again")
        node("Male · Tokyo")
    }

    @Test fun clubs() {
        openFriend()
        click("Clubs")
        node("Manga Readers")
    }

    // Job 9: each kind of favourites in its own tab.
    @Test fun favourites() {
        openFriend()
        click("Favourite")
        node("Iron Tide")
        click("Manga")
        node("Paper Moon Diary")
    }

    @Test fun history() {
        openFriend()
        click("History")
        node("Watching Iron Tide")
    }

    // Job 11: a comment's author opens their profile; back returns to the comments.
    @Test fun comments() {
        openFriend()
        click("Comments")
        click("Ren")
        node("Osaka")
        click("Back")
        node("Great list!")
        back()
        gone("Great list!")
    }
}
