/*
 * Defines the app's two routes and the bottom bar's visibility flag, which MainActivity provides
 * to screens through LocalBarVisibility.
 */
package org.cyvolor.shikiapp.utils.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

sealed class Screen(val route: String) {
    data object Profile : Screen("profile")
    /**
     * User(5) gives user/5, matching the user/{id} destination.
     */
    data class User(val id: Long) : Screen("user/$id")
}

class NavigationBarVisibility {
    var visible by mutableStateOf(true)
        private set

    fun hide() { visible = false }
    fun show() { visible = true }
}

val LocalBarVisibility = staticCompositionLocalOf { NavigationBarVisibility() }
