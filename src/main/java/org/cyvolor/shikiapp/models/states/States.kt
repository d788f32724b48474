/*
 * Holds the screen state of a profile and of the messages screen as immutable data. Events produce
 * a changed copy, and derived properties tell which panel or dialog shows.
 */
package org.cyvolor.shikiapp.models.states

import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.utils.enums.UserMenu

data class UserState(
    val showSettings: Boolean = false,
    val menu: UserMenu? = null,
    val showDialogs: Boolean = false,
    val showComments: Boolean = false,
    val showDialogToggleFriend: Boolean = false
)

/**
 * menu is one value, so at most one of these four panels shows at a time.
 */
val UserState.showFriends get() = menu == UserMenu.FRIENDS
val UserState.showClubs get() = menu == UserMenu.CLUBS
val UserState.showFavourite get() = menu == UserMenu.FAVOURITE
val UserState.showHistory get() = menu == UserMenu.HISTORY

// Each Show event opens its panel or closes it again; PickMenu() closes the menu panel.
fun UserState.on(event: ContentDetailEvent) = when (event) {
    ContentDetailEvent.ShowComments -> copy(showComments = !showComments)
    ContentDetailEvent.User.ShowDialogs -> copy(showDialogs = !showDialogs)
    ContentDetailEvent.User.ShowSettings -> copy(showSettings = !showSettings)
    ContentDetailEvent.User.ShowDialogToggleFriend -> copy(showDialogToggleFriend = !showDialogToggleFriend)
    // Only closes the confirm dialog; UserViewModel makes the server call for this event.
    ContentDetailEvent.User.ToggleFriend -> copy(showDialogToggleFriend = false)
    is ContentDetailEvent.User.PickMenu -> copy(menu = event.item)
}

data class UserMessagesState(
    val dialogId: String? = null,
    val text: String = "",
    val toDeleteId: String? = null
)

/**
 * The delete dialog shows exactly while a conversation is marked for deleting.
 */
val UserMessagesState.showDialogDelete get() = toDeleteId != null
