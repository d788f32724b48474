/*
 * Shows the profile tab by picking a sub-screen from the login response held by ProfileViewModel:
 * a sign-in prompt, a loading view, an error view with a retry button, or the signed-in UserView.
 * The login, loading and error screens, and the always-composed SettingsScreen, all send the same
 * ShowSettings event, so whether settings are visible lives in the view model's state rather than
 * in local composable state. LoginScreen first checks that the app's link domain is verified. If
 * it is not, it sends the user to the system link settings and checks again on return; otherwise
 * it offers to open the authorization page in a browser.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import io.ktor.http.URLBuilder
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.viewModels.ProfileViewModel
import org.cyvolor.shikiapp.network.response.LoginResponse
import org.cyvolor.shikiapp.utils.AUTH_SCOPES
import org.cyvolor.shikiapp.utils.extensions.appLinksSettings
import org.cyvolor.shikiapp.utils.extensions.isDomainVerified
import org.cyvolor.shikiapp.utils.navigation.LocalBarVisibility
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun ProfileScreen(onNavigate: (Screen) -> Unit) {
    val barVisibility = LocalBarVisibility.current
    val model = viewModel<ProfileViewModel>()
    // Both flows are collected with lifecycle awareness, so collection pauses while the screen is
    // not started. Each new emission recomposes this function and picks the branch below again.
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // Binding the response to value lets the Logged branch smart-cast and read user.
    when (val value = response) {
        is LoginResponse.NotLogged -> LoginScreen { model.onEvent(ContentDetailEvent.User.ShowSettings) }
        is LoginResponse.Logging -> LoadingScreen { model.onEvent(ContentDetailEvent.User.ShowSettings) }
        is LoginResponse.NetworkError -> ErrorScreen(model::loadData) {
            model.onEvent(
                ContentDetailEvent.User.ShowSettings
            )
        }

        is LoginResponse.Logged -> {
            UserView(value.user, state, model::onEvent, onNavigate, model::signOut, barVisibility)
        }

        else -> {}
    }
    // SettingsScreen is composed after whichever branch was chosen, so it shows over every state.
    // showSettings decides whether it is visible, and its callback sends the same event as the
    // settings buttons.
    SettingsScreen(state.showSettings) { model.onEvent(ContentDetailEvent.User.ShowSettings) }
    // The navigation bar stays hidden while settings, a menu or a dialog is open
    LaunchedEffect(state.showSettings, state.menu, state.showDialogs) {
        if (state.showSettings || state.menu != null || state.showDialogs) {
            barVisibility.hide()
        } else {
            barVisibility.show()
        }
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun LoginScreen(openSettings: () -> Unit) {
    val context = LocalContext.current
    // The verification flag is read once into remembered state, so it survives recomposition. Only
    // the settings launcher's result callback refreshes it; returning to the app by any other
    // route does not.
    val isDomainVerified = remember { mutableStateOf(context.isDomainVerified) }
    // The authorization link is rebuilt on every recomposition. Values appended to
    // encodedParameters are taken as already encoded, so nothing here is escaped. The scopes are
    // joined with a literal plus, which form decoding reads as a space: scopes a and b give
    // scope=a+b.
    val link = URLBuilder("https://shikimori.one/oauth/authorize").apply {
        encodedParameters.let {
            it.append("client_id", "YOUR_CLIENT_ID")
            it.append("redirect_uri", "app://login")
            it.append("response_type", "code")
            it.append("scope", AUTH_SCOPES.joinToString("+") { scope -> scope.value })
        }
    }.buildString().let { Uri.parse(it) }
    // The result code is ignored. Whatever the user did in settings, coming back re-reads
    // isDomainVerified, and the screen switches branches if the value changed.
    val settingsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        isDomainVerified.value = context.isDomainVerified
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.text_sign_in)) },
                actions = { IconButton(openSettings) { Icon(Icons.Default.Settings, null) } }
            )
        }
    ) { paddings ->
        if (isDomainVerified.value) {
            // The Scaffold's top padding is used for both the top and the bottom edge, which keeps
            // the centered column symmetric below the app bar.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = paddings.calculateTopPadding()),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.width(240.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Button(
                        {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, link).apply {
                                    // NEW_TASK lets the browser be started even when the local
                                    // context is not an activity.
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            )
                        },
                        Modifier.fillMaxWidth()
                    ) { Text(stringResource(R.string.text_open_in_browser)) }
                    Text(
                        stringResource(R.string.text_forward_to_browser),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        } else {
            // This branch is shown while the domain is unverified: it explains the requirement and
            // offers a button to the link settings.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    stringResource(R.string.text_pay_attention),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    stringResource(R.string.text_add_app_links),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
                // Going through settingsLauncher rather than startActivity is what triggers the
                // verification check when the user returns.
                FilledTonalButton(
                    { settingsLauncher.launch(context.appLinksSettings()) }
                ) { Text(stringResource(R.string.text_in_link_settings)) }
            }
        }
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun LoadingScreen(openSettings: () -> Unit) {
    // The loading and error screens keep the settings action, so settings stay reachable before
    // sign-in has finished.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.text_loading)) },
                actions = { IconButton(openSettings) { Icon(Icons.Default.Settings, null) } }
            )
        }
    ) { paddings -> Box(Modifier.fillMaxSize().padding(paddings)) { LoadingIndicator(Modifier.align(Alignment.Center)) } }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun ErrorScreen(reload: () -> Unit, openSettings: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.text_error)) },
                actions = { IconButton(openSettings) { Icon(Icons.Default.Settings, null) } }
            )
        }
    ) { paddings ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddings),
            contentAlignment = Alignment.Center
        ) {
            // Pressing this only starts a reload; the screen changes only after the response flow
            // emits a new value.
            FilledTonalButton(reload) { Text(stringResource(R.string.text_update)) }
        }
    }
}
