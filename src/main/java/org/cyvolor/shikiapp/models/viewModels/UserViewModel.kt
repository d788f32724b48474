/*
 * Loads another user's profile into response, using the id of the user/{id} route, and applies
 * screen events to state; the friend toggle also reaches the server.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.UserState
import org.cyvolor.shikiapp.models.states.on
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.network.response.toResponse

class UserViewModel(handle: SavedStateHandle) : ViewModel() {
    /**
     * The user/{id} route declares id as Long; the !! requires that argument to be present.
     */
    private val id = handle.get<Long>("id")!!
    val response = MutableStateFlow<Response<User, Throwable>>(Response.Loading)
    val state = MutableStateFlow(UserState())

    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            response.value = Response.Loading
            response.value = runCatching { Api.user(id, viewModelScope) }.toResponse()
        }
    }

    fun userScreenEventHandler(event: ContentDetailEvent) {
        // Runs before the state update, and both happen: the server call starts and the confirm
        // dialog closes.
        if (event == ContentDetailEvent.User.ToggleFriend) toggleFriend()
        state.update { it.on(event) }
    }

    // Adds or removes the friend on the server; only a call that went through changes the screen.
    private fun toggleFriend() {
        // Does nothing until the profile has loaded.
        val user = (response.value as? Response.Success)?.data ?: return
        viewModelScope.launch {
            // add is the opposite of the current flag: a user who is not yet a friend is posted,
            // and a friend is deleted.
            runCatching { Api.friend(user.id, !user.inFriends) }
                .onSuccess { response.value = Response.Success(user.copy(inFriends = !user.inFriends)) }
        }
    }
}
