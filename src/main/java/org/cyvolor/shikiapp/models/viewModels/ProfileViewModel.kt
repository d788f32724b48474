/*
 * Signs in and loads the own profile: response moves from NotLogged through Logging to Logged or
 * NetworkError, and state holds which panels show.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.UserState
import org.cyvolor.shikiapp.models.states.on
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.response.LoginResponse

// The own profile. The code of the sign-in redirect (app://login?code=...) comes as the route's argument.
class ProfileViewModel(handle: SavedStateHandle) : ViewModel() {
    private val code = handle.get<String>("code")
    val response = MutableStateFlow<LoginResponse>(LoginResponse.NotLogged)
    val state = MutableStateFlow(UserState())

    init {
        // Loads at once only with a token to use or a code to exchange; otherwise it stays
        // NotLogged.
        if (preferences.token != null || code != null) loadData()
    }

    fun onEvent(event: ContentDetailEvent) = state.update { it.on(event) }

    fun loadData() {
        viewModelScope.launch {
            response.value = LoginResponse.Logging
            response.value = try {
                // Each value is stored as soon as it is known, so a retry after a later failure
                // reuses it instead of exchanging the code again. With no token and no code,
                // code!! throws and the catch ends in NetworkError.
                if (preferences.token == null) preferences.token = Api.token(code!!)
                val id = preferences.userId ?: Api.whoami().also { preferences.userId = it }
                LoginResponse.Logged(Api.user(id, viewModelScope))
            } catch (e: Exception) {
                LoginResponse.NetworkError
            }
        }
    }

    /**
     * Clears both stored values and the panels, returning the screen to NotLogged.
     */
    fun signOut() {
        preferences.token = null
        preferences.userId = null
        state.value = UserState()
        response.value = LoginResponse.NotLogged
    }
}
