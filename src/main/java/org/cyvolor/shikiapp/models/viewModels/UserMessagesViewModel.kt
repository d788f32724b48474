/*
 * Runs the messages screen in two modes chosen by state.dialogId. Null shows the conversation list
 * in response; a nickname shows that conversation in messages. peer keeps the other user's numeric
 * id for fetching and sending, so getDialog must run before reloadMessages or sendMessage.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.models.states.UserMessagesState
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.network.response.toResponse

// The conversations (response) and the talk with one user (messages), whose nickname is the state's dialogId.
class UserMessagesViewModel : ViewModel() {
    val state = MutableStateFlow(UserMessagesState())
    val response = MutableStateFlow<Response<List<Dialog>, Throwable>>(Response.Loading)
    val messages = MutableStateFlow<Response<List<Dialog>, Throwable>>(Response.Loading)
    private var peer = 0L

    /**
     * Both arguments are needed to open a conversation; if either is null, e.g. ("nick", null),
     * the list is shown instead.
     */
    fun loadMessages(to: String?, id: Long?) = if (to == null || id == null) showDialogs() else getDialog(id, to)

    fun loadDialogs() {
        viewModelScope.launch {
            response.value = Response.Loading
            response.value = runCatching { Api.dialogs() }.toResponse()
        }
    }

    fun getDialog(id: Long, nickname: String) {
        peer = id
        // A fresh state also clears any draft text and pending delete.
        state.value = UserMessagesState(dialogId = nickname)
        reloadMessages()
    }

    fun showDialogs() {
        state.value = UserMessagesState()
        loadDialogs()
    }

    fun showDelete(nickname: String) = state.update { it.copy(toDeleteId = nickname) }

    fun hideDelete() = state.update { it.copy(toDeleteId = null) }

    /**
     * The delete dialog closes before the call. A failed delete is ignored, and the list reloads
     * either way.
     */
    fun deleteDialog() {
        val nickname = state.value.toDeleteId ?: return
        hideDelete()
        viewModelScope.launch {
            runCatching { Api.deleteDialog(nickname) }
            loadDialogs()
        }
    }

    fun reloadMessages() {
        viewModelScope.launch {
            messages.value = Response.Loading
            messages.value = runCatching { Api.messages(peer) }.toResponse()
        }
    }

    fun setText(text: String) = state.update { it.copy(text = text) }

    fun sendMessage() {
        // The text is read at call time and cleared only after the send succeeds; a failure
        // replaces the shown messages with the error.
        val text = state.value.text
        viewModelScope.launch {
            runCatching { Api.send(peer, text) }
                .onSuccess { setText(""); reloadMessages() }
                .onFailure { messages.value = Response.Error(it) }
        }
    }
}
