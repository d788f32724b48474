/*
 * Shows a user profile screen and the panels that open over it. UserScreen reads the response and
 * state from UserViewModel and, once a User is loaded, passes them to UserView together with the
 * view model's event handler. UserView lays out the profile list, then adds the comments,
 * messages, friends, clubs, favourites, history and friend-confirmation overlays on top. Each
 * overlay is shown from a flag in UserState and closed by sending a ContentDetailEvent back
 * through onEvent. The messages panel has its own UserMessagesViewModel and switches between the
 * dialog list and one conversation on whether state.dialogId is null.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.UserMessagesState
import org.cyvolor.shikiapp.models.states.UserState
import org.cyvolor.shikiapp.models.states.showClubs
import org.cyvolor.shikiapp.models.states.showDialogDelete
import org.cyvolor.shikiapp.models.states.showFavourite
import org.cyvolor.shikiapp.models.states.showFriends
import org.cyvolor.shikiapp.models.states.showHistory
import org.cyvolor.shikiapp.models.ui.Comment
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.models.viewModels.UserMessagesViewModel
import org.cyvolor.shikiapp.models.viewModels.UserViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.AnimatedScreen
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.DialogClubs
import org.cyvolor.shikiapp.ui.templates.DialogFavourites
import org.cyvolor.shikiapp.ui.templates.DialogFriends
import org.cyvolor.shikiapp.ui.templates.DialogHistory
import org.cyvolor.shikiapp.ui.templates.DialogItem
import org.cyvolor.shikiapp.ui.templates.DialogMessageItem
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.IconComment
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.Statistics
import org.cyvolor.shikiapp.ui.templates.UserBriefItem
import org.cyvolor.shikiapp.ui.templates.UserMenuItems
import org.cyvolor.shikiapp.utils.enums.FavouriteItem
import org.cyvolor.shikiapp.utils.navigation.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun UserScreen(
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    // viewModel returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same UserViewModel and its flows.
    val model = viewModel<UserViewModel>()
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()

    // state is collected outside the content block, so each recomposition passes UserView the
    // latest UserState while AnimatedScreen supplies the User and also receives loadData.
    AnimatedScreen(response, model::loadData) { user ->
        val onEvent = remember(model) { model::userScreenEventHandler }
        // onEvent is remembered per model instance, so UserView gets the same function reference
        // on every recomposition rather than a new bound reference each time.
        UserView(user, state, onEvent, onNavigate, back)
    }
}

/**
 * Renders a profile for either the signed-in user or someone else, choosing buttons and sections
 * by comparing preferences.userId with user.id. visibility is optional and is used only to hide or
 * show the navigation bar.
 */
@Composable
fun UserView(
    user: User,
    state: UserState,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit,
    visibility: NavigationBarVisibility? = null
) {
    // Handed only to Comments; the profile LazyColumn below keeps its own default scroll state.
    val listState = rememberLazyListState()
    // The paged flows are collected here rather than inside their dialogs, so they stay collected
    // for as long as UserView is composed. comments is shared by the top bar icon and the Comments
    // panel.
    val friends = user.friends.collectAsLazyPagingItems()
    val history = user.history.collectAsLazyPagingItems()
    val comments = user.comments.collectAsLazyPagingItems()
    // One scroll state per FavouriteItem entry, in the order of the entries, so each favourites
    // tab keeps its own position. The entries never change at runtime, so rememberLazyListState is
    // called the same number of times on every recomposition, as remember requires.
    val favouriteStates = FavouriteItem.entries.map { rememberLazyListState() }

    // The top bar content depends on whether this is the signed-in user's own profile; the list
    // below is padded by the bar's height through values.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(text = stringResource(R.string.text_profile))
                },
                navigationIcon = {
                    if (preferences.userId == user.id) {
                        // On the own profile the navigation slot shows a user icon instead of the
                        // usual back arrow, but a tap still calls back.
                        IconButton(onClick = back) {
                            Icon(
                                painter = painterResource(R.drawable.vector_user),
                                contentDescription = null
                            )
                        }
                    } else {
                        // Any other profile gets the shared back navigation icon.
                        NavigationIcon(back)
                    }
                },
                actions = {
                    TopBarActions(user, onEvent, comments)
                }
            )
        }
    ) { values ->
        LazyColumn(
            contentPadding = PaddingValues(
                horizontal = 8.dp,
                vertical = values.calculateTopPadding()
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The brief card and the menu are always the first two rows, and the optional
            // statistics and about rows follow in that order.
            item {
                UserBriefItem(user)
            }
            item {
                // Picking an entry sends PickMenu with that entry. The friends, clubs, favourites
                // and history dialogs below each close by sending PickMenu with no argument.
                UserMenuItems { onEvent(ContentDetailEvent.User.PickMenu(it)) }
            }
            // Statistics are shown only when viewing someone else.
            if (preferences.userId != user.id) {
                item {
                    // Statistics receives onNavigate, so it can open other screens directly
                    // without going through onEvent.
                    Statistics(user.id, user.stats, onNavigate)
                }
            }
            // The about section is added only when the text is non-empty, so an empty profile
            // shows no heading.
            if (user.about.isNotEmpty()) {
                item {
                    Column(
                        modifier = Modifier.wrapContentHeight(),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(R.string.text_about_me),
                            style = MaterialTheme.typography.titleLarge
                        )
                        Text(text = user.about)
                    }
                }
            }
        }
    }

    // Hides the navigation bar while settings, a menu dialog or the dialogs panel covers the
    // screen, and shows it again once all are closed. With no visibility passed in, this does
    // nothing.
    LaunchedEffect(state.showSettings, state.menu, state.showDialogs) {
        // The effect is keyed on exactly these three values and reruns only when one of them
        // changes.
        if (state.showSettings || state.menu != null || state.showDialogs) visibility?.hide()
        else visibility?.show()
    }

    // Both the top bar icon and this panel's close action send ContentDetailEvent.ShowComments, so
    // the same event opens and closes it.
    Comments(
        comments,
        state.showComments,
        listState,
        { onEvent(ContentDetailEvent.ShowComments) },
        onNavigate
    )

    // On the user's own profile both arguments are null and the panel opens on the full dialog
    // list. For another user it opens straight into the conversation with them.
    DialogUserDialogs(
        { onEvent(ContentDetailEvent.User.ShowDialogs) },
        state.showDialogs,
        onNavigate,
        if (preferences.userId == user.id) null else user.nickname,
        if (preferences.userId == user.id) null else user.id,
    )

    // Friends and history receive the paging items collected above, while clubs and favourites
    // receive the user's fields as they are.
    DialogFriends(
        friends,
        state.showFriends,
        { onEvent(ContentDetailEvent.User.PickMenu()) },
        onNavigate
    )
    DialogClubs(
        user.clubs,
        state.showClubs,
        { onEvent(ContentDetailEvent.User.PickMenu()) },
        onNavigate
    )
    // favouriteStates is passed in so each favourites tab returns to its own scroll position when
    // it is shown again.
    DialogFavourites(
        user.favourites,
        state.showFavourite,
        favouriteStates,
        { onEvent(ContentDetailEvent.User.PickMenu()) },
        onNavigate
    )
    DialogHistory(
        history,
        state.showHistory,
        { onEvent(ContentDetailEvent.User.PickMenu()) },
        onNavigate
    )

    // Dismiss and No both send the same event that opened this dialog. Only Yes sends
    // ToggleFriend.
    if (state.showDialogToggleFriend) DialogToggleFriend(user.inFriends, onEvent)
}

/**
 * Builds the top bar buttons. The own profile gets dialogs and settings, while another profile
 * gets the comments icon, an optional friend toggle and the dialogs button.
 */
@Composable
private fun TopBarActions(
    user: User,
    onEvent: (ContentDetailEvent) -> Unit,
    comments: LazyPagingItems<Comment>
) {
    if (preferences.userId == user.id) {
        // Opens the messages panel; for the own profile DialogUserDialogs receives null arguments
        // and starts on the full dialog list.
        IconButton(
            onClick = { onEvent(ContentDetailEvent.User.ShowDialogs) }
        ) {
            Icon(
                painter = painterResource(R.drawable.vector_add_dialogs),
                contentDescription = null
            )
        }
        // Only sends ShowSettings, and the settings flag then hides the navigation bar through the
        // effect in UserView.
        IconButton(
            onClick = { onEvent(ContentDetailEvent.User.ShowSettings) }
        ) {
            Icon(
                painter = painterResource(R.drawable.vector_settings),
                contentDescription = null
            )
        }
    } else {
        // IconComment is given the same paging items as the Comments panel, so both read one
        // collection.
        IconComment(comments) { onEvent(ContentDetailEvent.ShowComments) }
        // The add or remove friend button appears only when a token is stored. Its icon follows
        // inFriends.
        if (preferences.token != null && preferences.userId != user.id) {
            IconButton(onClick = { onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) }) {
                Icon(
                    painter = painterResource(if (user.inFriends) R.drawable.vector_remove_friend else R.drawable.vector_add_friend),
                    contentDescription = null,
                )
            }
        }
        // Sends the same ShowDialogs event as the own-profile button; here DialogUserDialogs gets
        // this user's nickname and id and opens the conversation directly.
        IconButton(
            onClick = { onEvent(ContentDetailEvent.User.ShowDialogs) }
        ) {
            Icon(
                painter = painterResource(R.drawable.vector_add_dialogs),
                contentDescription = null
            )
        }
    }
}

/**
 * Slides in a full-screen messages panel over the profile. to and id are either both null, for the
 * dialog list, or both set, for a single user's conversation.
 */
@Composable
private fun DialogUserDialogs(
    hide: () -> Unit,
    show: Boolean,
    onNavigate: (Screen) -> Unit,
    to: String? = null,
    id: Long? = null,
) {
    AnimatedVisibility(
        visible = show,
        enter = slideInHorizontally(initialOffsetX = { it }),
        exit = slideOutHorizontally(targetOffsetX = { it })
    ) {
        // Obtained inside the animated content, but viewModel resolves the same owner each time,
        // so reopening reuses the instance and its state until the effect below reloads.
        val model = viewModel<UserMessagesViewModel>()
        val state by model.state.collectAsStateWithLifecycle()
        val response by model.response.collectAsStateWithLifecycle()
        // messages is a flow separate from response. The list view reads response, while the
        // conversation view reads messages.
        val messages by model.messages.collectAsStateWithLifecycle()

        // Keyed on Unit, this runs each time the panel enters composition, that is every time it
        // is opened, and reloads either all dialogs or the one with the given user.
        LaunchedEffect(Unit) {
            model.loadMessages(to, id)
        }

        // A dialog opened from the list returns to the list; otherwise the whole screen closes
        BackHandler(show) {
            // Keep this condition in step with the navigation icon below. When id is set the
            // screen was opened for one user, so there is no list to fall back to.
            if (state.dialogId == null || id != null) hide()
            else model.showDialogs()
        }

        // The title shows the dialogId string itself while a conversation is open and the dialogs
        // label otherwise, cut to one line.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = state.dialogId ?: stringResource(R.string.text_dialogs),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    },
                    navigationIcon = {
                        NavigationIcon {
                            // This is the same rule as the BackHandler above, so the toolbar arrow
                            // and system back act alike.
                            if (state.dialogId == null || id != null) hide()
                            else model.showDialogs()
                        }
                    }
                )
            }
        ) { values ->
            Crossfade(targetState = state.dialogId) {
                // The lambda uses it, not state.dialogId, so the outgoing content keeps its old
                // key and is rendered correctly while it fades out.
                when (it) {
                    null -> {
                        // getDialog opens a conversation from a row and showDelete asks for
                        // confirmation before removing one; reload retries the list request.
                        AllUserDialogs(
                            response,
                            model::loadDialogs,
                            model::getDialog,
                            model::showDelete,
                            values
                        )
                    }

                    else -> {
                        // messages is loaded separately from the dialog list response, and reload
                        // retries only the messages.
                        UserDialog(
                            messages,
                            state,
                            values,
                            model::reloadMessages,
                            model::setText,
                            model::sendMessage,
                            onNavigate
                        )
                    }
                }
            }
        }

        // Cancel or a tap outside calls hideDelete, and Delete calls deleteDialog. Both act on the
        // view model, which decides when the flag turns off.
        if (state.showDialogDelete) {
            // Falls back to an empty string when no id has been chosen, and the confirmation text
            // is formatted with that.
            DialogRemoveUserDialog(
                state.toDeleteId ?: "",
                model::hideDelete,
                model::deleteDialog
            )
        }
    }
}

/**
 * Shows one conversation from the messages response, with an input row under the list. The input
 * and the send button appear only on success.
 */
@Composable
private fun UserDialog(
    response: Response<List<Dialog>, Throwable>,
    state: UserMessagesState,
    values: PaddingValues,
    reload: () -> Unit,
    setText: (String) -> Unit,
    sendMessage: () -> Unit,
    onNavigate: (Screen) -> Unit
) {

    // Any other Response subtype falls to the else branch and draws nothing.
    when (response) {
        is Response.Error -> ErrorScreen(reload)
        is Response.Loading -> LoadingScreen()
        is Response.Success -> {
            // imePadding raises the column above the on-screen keyboard, so the input row stays
            // visible while typing.
            Column(
                modifier = Modifier.imePadding(),
                verticalArrangement = Arrangement.Top,
            ) {
                // weight(1f) gives the list all height left after the input row. With
                // reverseLayout, index 0 sits at the bottom: for three messages, data[0] is lowest
                // and data[2] is highest.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = values,
                    reverseLayout = true,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Items are indexed by position with no key, so a change in the list re-binds
                    // rows by position.
                    items(response.data.size) {
                        DialogMessageItem(response.data[it], onNavigate)
                    }
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                ) {
                    Spacer(Modifier.width(8.dp))
                    // The field shows state.text and sends every keystroke through setText, so
                    // what appears is whatever the model stores back.
                    OutlinedTextField(
                        value = state.text,
                        onValueChange = setText,
                        modifier = Modifier.weight(1f),
                        placeholder = { Text(text = stringResource(R.string.text_message)) },
                        maxLines = 1
                    )
                    // Enabled only for non-empty text. sendMessage takes no argument, so the model
                    // sends from its own stored text.
                    IconButton(
                        onClick = sendMessage,
                        enabled = state.text.isNotEmpty()
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.Send,
                            contentDescription = null
                        )
                    }
                }
            }
        }

        else -> {}
    }
}

/**
 * Shows the dialog list from the response: an error screen with retry, a loading screen, or one
 * row per dialog.
 */
@Composable
private fun AllUserDialogs(
    response: Response<List<Dialog>, Throwable>,
    reload: () -> Unit,
    getDialog: (Long, String) -> Unit,
    showDelete: (String) -> Unit,
    values: PaddingValues,
) {
    when (response) {
        is Response.Error -> ErrorScreen(reload)
        is Response.Loading -> LoadingScreen()
        is Response.Success -> {
            // The Scaffold's padding is applied as content padding, so the first row starts below
            // the top bar but the list still scrolls under it.
            LazyColumn(contentPadding = values) {
                items(response.data.size) {
                    // Each row gets both callbacks, so the row decides whether a tap opens the
                    // conversation or asks to delete it.
                    DialogItem(response.data[it], showDelete, getDialog)
                }
            }
        }

        else -> {}
    }
}

/**
 * Asks to confirm deleting a dialog, with nickname formatted into the confirmation text.
 */
@Composable
private fun DialogRemoveUserDialog(
    nickname: String,
    hide: () -> Unit,
    remove: () -> Unit
) {
    // Delete only calls remove; the dialog stays on screen until the caller stops composing it,
    // which happens when state.showDialogDelete becomes false.
    AlertDialog(
        onDismissRequest = hide,
        confirmButton = {
            TextButton(onClick = remove) {
                Text(text = stringResource(R.string.text_delete))
            }
        },
        dismissButton = {
            TextButton(onClick = hide) {
                Text(text = stringResource(R.string.text_cancel))
            }
        },
        text = {
            Text(
                text = stringResource(R.string.text_sure_to_delete_dialog, nickname),
                style = MaterialTheme.typography.bodyLarge
            )
        }
    )
}

/**
 * Asks to confirm adding or removing a friend. The title and body both follow inFriends, using the
 * remove wording when it is true and the add wording otherwise.
 */
@Composable
private fun DialogToggleFriend(
    inFriends: Boolean,
    onEvent: (ContentDetailEvent) -> Unit
) {
    // No button closes the dialog here; it disappears when showDialogToggleFriend turns false in
    // the state that UserView reads.
    AlertDialog(
        onDismissRequest = { onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) },
        confirmButton = {
            TextButton(onClick = { onEvent(ContentDetailEvent.User.ToggleFriend) }) {
                Text(text = stringResource(R.string.text_yes))
            }
        },
        dismissButton = {
            TextButton(onClick = { onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) }) {
                Text(text = stringResource(R.string.text_no))
            }
        },
        title = {
            Text(text = if (inFriends) stringResource(R.string.text_remove_friend) else stringResource(R.string.text_add_friend))
        },
        text = {
            Text(
                text = if (inFriends) stringResource(R.string.text_confirm_remove_friend) else stringResource(
                    R.string.text_confirm_add_friend
                ),
                style = MaterialTheme.typography.bodyLarge
            )
        }
    )
}
