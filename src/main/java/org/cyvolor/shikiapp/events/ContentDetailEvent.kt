/*
 * Events of a profile screen, turned into a new UserState by UserState.on; the User ones drive the
 * friend dialog and the menu panels.
 */
package org.cyvolor.shikiapp.events

import org.cyvolor.shikiapp.utils.enums.UserMenu

sealed interface ContentDetailEvent {
    data object ShowComments : ContentDetailEvent

    sealed interface User : ContentDetailEvent {
        data class PickMenu(val item: UserMenu? = null) : User
        data object ShowDialogs : User
        data object ShowSettings : User
        data object ShowDialogToggleFriend : User
        data object ToggleFriend : User
    }
}
