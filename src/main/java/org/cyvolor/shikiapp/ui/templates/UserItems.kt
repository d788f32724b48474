/*
 * Builds the pieces of a profile and of the messages screen from plain rows. ItemRow is the common
 * row, PagedList draws paging data with a loading row at its end, and each menu entry gets its own
 * Panel. Taps go up through callbacks: rows that navigate hand a Screen.User to onNavigate, and
 * the others take no tap. Scroll states come from the caller where a list must keep its position
 * across openings.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.ui.Comment
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.models.ui.list.ListItem
import org.cyvolor.shikiapp.utils.enums.FavouriteItem
import org.cyvolor.shikiapp.utils.enums.UserMenu
import org.cyvolor.shikiapp.utils.navigation.Screen

// A row of a list: its title and a line under it; it is clickable only with onClick.
@Composable
private fun ItemRow(title: String, text: String, onClick: (() -> Unit)? = null) {
    // clickable comes before padding, so the padded area takes the tap too; without onClick
    // nothing is added.
    Column(Modifier.fillMaxWidth().then(onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier).padding(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        // An empty line is skipped, and a long one is cut to one line with an ellipsis.
        if (text.isNotEmpty()) Text(text, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun <T : Any> PagedList(items: LazyPagingItems<T>, values: PaddingValues, state: LazyListState, row: @Composable (T) -> Unit) {
    LazyColumn(state = state, contentPadding = values) {
        // Reading items[i] lets the paging items load the next page as the end nears; a null
        // placeholder draws nothing.
        items(items.itemCount) { i -> items[i]?.let { row(it) } }
        // The loading row shows during the first load or while another page is appended.
        if (items.loadState.refresh is LoadState.Loading || items.loadState.append is LoadState.Loading) {
            item(content = ComposableSingletonsComment.loadingItemLambda)
        }
    }
}

@Composable
fun UserBriefItem(user: User) {
    Column {
        Text(user.nickname, style = MaterialTheme.typography.headlineSmall)
        if (user.info.isNotEmpty()) Text(user.info, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun UserMenuItems(onPick: (UserMenu) -> Unit) {
    // One row per UserMenu entry in declaration order; a tap hands that entry to onPick.
    Column { UserMenu.entries.forEach { ItemRow(stringResource(it.title), "") { onPick(it) } } }
}

// The counts by status of the user's lists; the app has no list screen, so nothing here navigates.
@Composable
fun Statistics(id: Long, stats: Map<String, List<Pair<String, Int>>>, onNavigate: (Screen) -> Unit) {
    Column {
        Text(stringResource(R.string.text_statistics), style = MaterialTheme.typography.titleLarge)
        // Kinds with no rows are skipped: anime with [(completed, 12), (watching, 3)] shows as
        // Anime over "completed: 12 · watching: 3".
        stats.filterValues { it.isNotEmpty() }.forEach { (kind, rows) ->
            ItemRow(kind.replaceFirstChar(Char::uppercase), rows.joinToString(" · ") { (status, size) -> "$status: $size" })
        }
    }
}

@Composable
fun IconComment(comments: LazyPagingItems<Comment>, onClick: () -> Unit) {
    IconButton(onClick) {
        // The badge counts the comments loaded so far, not a server total, and is hidden at zero.
        BadgedBox({ if (comments.itemCount > 0) Badge { Text("${comments.itemCount}") } }) {
            Icon(Icons.Default.Create, stringResource(R.string.text_comments))
        }
    }
}

@Composable
fun Comments(comments: LazyPagingItems<Comment>, show: Boolean, listState: LazyListState, hide: () -> Unit, onNavigate: (Screen) -> Unit) {
    // A tap on a comment opens its author's profile. The scroll state comes from outside the
    // panel, so it outlives the panel's hiding.
    Panel(show, hide, ComposableSingletonsComment.textCommentsLambda) { values ->
        PagedList(comments, values, listState) { ItemRow(it.nickname, it.body) { onNavigate(Screen.User(it.userId)) } }
    }
}

@Composable
fun DialogFriends(friends: LazyPagingItems<ListItem>, show: Boolean, hide: () -> Unit, onNavigate: (Screen) -> Unit) {
    // The list state is remembered inside the panel, which leaves composition when hidden, so each
    // opening starts at the top; a tap opens the friend's profile.
    Panel(show, hide, { Text(stringResource(R.string.text_friends)) }) { values ->
        PagedList(friends, values, rememberLazyListState()) { ItemRow(it.title, it.text) { onNavigate(Screen.User(it.id)) } }
    }
}

// The app has no club, title or person screens: those rows open nothing.
@Composable
fun DialogClubs(clubs: List<ListItem>, show: Boolean, hide: () -> Unit, onNavigate: (Screen) -> Unit) {
    Panel(show, hide, { Text(stringResource(R.string.text_clubs)) }) { values ->
        LazyColumn(contentPadding = values) { items(clubs) { ItemRow(it.title, it.text) } }
    }
}

@Composable
fun DialogFavourites(favourites: List<List<ListItem>>, show: Boolean, states: List<LazyListState>, hide: () -> Unit, onNavigate: (Screen) -> Unit) {
    Panel(show, hide, { Text(stringResource(R.string.text_favourite)) }) { values ->
        var tab by rememberSaveable { mutableIntStateOf(0) }
        // Only the top inset is applied, which keeps the tabs under the top bar.
        Column(Modifier.padding(top = values.calculateTopPadding())) {
            PrimaryTabRow(tab) {
                // The tab index is the entry's ordinal, so favourites and states need one element
                // per FavouriteItem in the same order, as Api.user builds favourites.
                FavouriteItem.entries.forEach { Tab(tab == it.ordinal, { tab = it.ordinal }, text = { Text(stringResource(it.title)) }) }
            }
            LazyColumn(state = states[tab]) { items(favourites[tab]) { ItemRow(it.title, it.text) } }
        }
    }
}

@Composable
fun DialogHistory(history: LazyPagingItems<ListItem>, show: Boolean, hide: () -> Unit, onNavigate: (Screen) -> Unit) {
    // History rows take no tap, and like the friends list this one starts over on each opening.
    Panel(show, hide, { Text(stringResource(R.string.text_history)) }) { values ->
        PagedList(history, values, rememberLazyListState()) { ItemRow(it.title, it.text) }
    }
}

// A conversation: a tap opens it, the bin asks to delete it.
@Composable
fun DialogItem(dialog: Dialog, showDelete: (String) -> Unit, getDialog: (Long, String) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text all the width left of the bin. The tap passes both id and
        // nickname, which opening a conversation needs, while the bin passes only the nickname.
        Column(Modifier.weight(1f)) { ItemRow(dialog.nickname, dialog.text) { getDialog(dialog.id, dialog.nickname) } }
        IconButton({ showDelete(dialog.nickname) }) { Icon(Icons.Default.Delete, stringResource(R.string.text_delete)) }
    }
}

// A message: its author, who opens their profile, and its text.
@Composable
fun DialogMessageItem(dialog: Dialog, onNavigate: (Screen) -> Unit) {
    Column(Modifier.padding(8.dp)) {
        // dialog.id here is the message author's id, so the tap opens the writer's profile.
        Text(dialog.nickname, Modifier.clickable { onNavigate(Screen.User(dialog.id)) }, style = MaterialTheme.typography.labelLarge)
        Text(dialog.text)
    }
}
