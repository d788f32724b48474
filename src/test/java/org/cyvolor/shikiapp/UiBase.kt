package org.cyvolor.shikiapp

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.cyvolor.shikiapp.di.preferences
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

// Starts the API stand-in (stubs/api.py) with fresh data for each test and points the app at it.
class StandIn : ExternalResource() {
    private lateinit var process: Process
    lateinit var url: String

    override fun before() {
        process = ProcessBuilder("python3", "stubs/api.py").start()
        url = "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine()
        System.setProperty("shiki.api", url)
    }

    override fun after() {
        process.destroy()
    }
}

// Launches MainActivity as Android does, optionally with a link as the intent's data, and finds things on its screen.
@RunWith(RobolectricTestRunner::class)
abstract class UiBase {
    @get:Rule(order = 0) val standIn = StandIn()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch(link: String? = null) {
        scenario = ActivityScenario.launch(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(link?.let(Uri::parse)))
    }

    // Signs in through the site's redirect and waits for the own profile.
    fun signIn() {
        launch("app://login?code=test")
        node("Friends")
    }

    // Opens a friend's profile from the own friends panel.
    fun openFriend() {
        signIn()
        click("Friends")
        click("Haruki")
        node("Male · Tokyo")
    }

    // The last node with this text or description, once it shows: the topmost, where panels cover a screen.
    fun node(text: String): SemanticsNodeInteraction {
        val matcher = hasText(text).or(hasContentDescription(text))
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return rule.onAllNodes(matcher).let { it[it.fetchSemanticsNodes().size - 1] }
    }

    fun click(text: String) {
        node(text).performClick()
        rule.waitForIdle()
    }

    fun gone(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    // The i-th button that has neither text nor description: the first commit's icon buttons.
    fun icon(i: Int) = rule.onAllNodes(SemanticsMatcher("icon button") {
        SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config &&
            SemanticsProperties.EditableText !in it.config
    })[i]

    // Runs block with the stand-in unreachable, then points the app at it again.
    fun unreachable(block: () -> Unit) {
        System.setProperty("shiki.api", "http://127.0.0.1:1")
        block()
        System.setProperty("shiki.api", standIn.url)
    }

    // What the stand-in answers, with the app's token.
    fun server(path: String) = URL(standIn.url + path).openConnection()
        .apply { setRequestProperty("Authorization", "Bearer ${preferences.token}") }.getInputStream().reader().readText()

    fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }
}
