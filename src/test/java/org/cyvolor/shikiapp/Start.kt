package org.cyvolor.shikiapp

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The README's start, not a test: Robolectric, the Android host here, launches MainActivity against the stand-in,
// with -Dlink=... as the intent's data; once the screen settles it prints its texts and saves target/screen.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : UiBase() {
    @Test fun start() {
        launch(System.getProperty("link")?.ifEmpty { null })
        var texts = listOf<String>()
        do {
            val before = texts
            Thread.sleep(300)
            rule.waitForIdle()
            texts = rule.onAllNodes(SemanticsMatcher("any") { true }, true).fetchSemanticsNodes().flatMap { node ->
                listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription).flatMap { node.config.getOrNull(it).orEmpty() }
            }.map { it.toString() }
        } while (texts != before)
        println(texts.joinToString("\n"))
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
