/*
 * Starts the app and builds its one Compose tree. It first stores the shared preferences where the
 * view models and Api read them. The tree has a bottom bar and a NavHost of two destinations: the
 * own profile, and a user by id. A remembered NavigationBarVisibility is provided through
 * LocalBarVisibility, so screens below can hide or show the bar while AnimatedVisibility slides
 * it. Screens navigate by handing a Screen to a lambda that routes by its route string.
 */
package org.cyvolor.shikiapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import org.cyvolor.shikiapp.di.Preferences
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.screens.ProfileScreen
import org.cyvolor.shikiapp.screens.UserScreen
import org.cyvolor.shikiapp.ui.templates.VectorIcon
import org.cyvolor.shikiapp.utils.navigation.LocalBarVisibility
import org.cyvolor.shikiapp.utils.navigation.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.navigation.Screen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContent: the view models built during composition read preferences at
        // once, and the lateinit property throws while it is unset.
        preferences = Preferences(getSharedPreferences("preferences", MODE_PRIVATE))
        setContent {
            MaterialTheme {
                // Remembered so the same instance and its visible flag survive recomposition; it
                // starts shown.
                val bar = remember { NavigationBarVisibility().apply { show() } }
                val nav = rememberNavController()
                val navigate = { screen: Screen -> nav.navigate(screen.route) }
                CompositionLocalProvider(LocalBarVisibility provides bar) {
                    Scaffold(bottomBar = {
                        AnimatedVisibility(bar.visible) {
                            NavigationBar {
                                // The only item, always selected. Its tap pops back to the profile
                                // and keeps it, since inclusive is false, so any user screens
                                // above it are dropped.
                                NavigationBarItem(
                                    selected = true,
                                    onClick = { nav.popBackStack(Screen.Profile.route, false) },
                                    icon = { VectorIcon(R.drawable.vector_user) },
                                    label = { Text(stringResource(R.string.text_profile)) }
                                )
                            }
                        }
                    }) { values ->
                        NavHost(nav, Screen.Profile.route, Modifier.padding(values)) {
                            // The site's sign-in redirect, app://login?code=..., lands here with its code.
                            composable(
                                Screen.Profile.route,
                                listOf(navArgument("code") { type = NavType.StringType; nullable = true; defaultValue = null }),
                                listOf(navDeepLink { uriPattern = "app://login?code={code}" })
                            ) { ProfileScreen(navigate) }
                            // The id argument is read as Long and built by Screen.User;
                            // UserScreen's back callback pops this entry.
                            composable("user/{id}", listOf(navArgument("id") { type = NavType.LongType })) {
                                UserScreen(navigate) { nav.popBackStack() }
                            }
                        }
                    }
                }
            }
        }
    }
}
