package org.cyvolor.shikiapp.models.ui.list

// A row of a conversation list (the other user and the last message) or a message (its author and text).
data class Dialog(val id: Long, val nickname: String, val text: String)

// A row of friends, clubs, favourites or history.
data class ListItem(val id: Long, val title: String, val text: String)
