/*
 * Describes a user as the screens show it: plain fields and fixed lists are loaded once, while
 * friends, history and comments are paging flows that fetch as they are read.
 */
package org.cyvolor.shikiapp.models.ui

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.models.ui.list.ListItem

data class User(
    val id: Long,
    val nickname: String,
    val info: String,
    val about: String,
    val inFriends: Boolean,
    val friends: Flow<PagingData<ListItem>>,
    val history: Flow<PagingData<ListItem>>,
    val comments: Flow<PagingData<Comment>>,
    val clubs: List<ListItem>,
    val favourites: List<List<ListItem>>,
    // Counts by status, per kind of list (anime, manga).
    val stats: Map<String, List<Pair<String, Int>>>
)

data class Comment(val id: Long, val userId: Long, val nickname: String, val body: String)
