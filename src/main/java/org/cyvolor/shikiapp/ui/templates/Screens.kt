/*
 * Supplies the shared building blocks of the screens. AnimatedScreen turns a Response into a
 * spinner, a retry button or the real content. Panel slides a full-screen layer in from the side,
 * with its own top bar and back handling. The small composables here are the pieces those two use.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.screens.LoadingIndicator

// Loading, the error with its retry, or the content; the content stays in place while only its data changes.
@Composable
fun <T> AnimatedScreen(response: Response<T, Throwable>, reload: () -> Unit, content: @Composable (T) -> Unit) {
    // Keyed by the class of the response, so a Success replaced by a Success with new data
    // recomposes in place; only a switch among Loading, Error and Success animates.
    AnimatedContent(response, contentKey = { it::class }, label = "screen") {
        when (it) {
            is Response.Success -> content(it.data)
            is Response.Error -> ErrorScreen(reload)
            Response.Loading -> LoadingScreen()
        }
    }
}

@Composable
fun ErrorScreen(reload: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The error itself is not shown; the button only calls reload.
        Button(reload, content = ComposableSingletonsScreens.tryAgainButtonLambda)
    }
}

@Composable
fun LoadingScreen() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { LoadingIndicator(Modifier) }
}

@Composable
fun NavigationIcon(onClick: () -> Unit) {
    IconButton(onClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.text_back)) }
}

@Composable
fun VectorIcon(id: Int) = Icon(painterResource(id), null)

// A full-screen panel over the screen; its back arrow and the system back call hide.
@Composable
fun Panel(show: Boolean, hide: () -> Unit, title: @Composable () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    // The offsets are the full width, so the panel enters from the right edge and leaves to it.
    AnimatedVisibility(show, enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }) {
        // Enabled only while show is true, so system back closes the panel; during the exit
        // animation, back falls through to the screen below.
        BackHandler(show, hide)
        Scaffold(topBar = { TopAppBar(title, navigationIcon = { NavigationIcon(hide) }) }, content = content)
    }
}
