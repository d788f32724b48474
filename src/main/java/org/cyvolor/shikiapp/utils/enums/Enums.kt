package org.cyvolor.shikiapp.utils.enums

import org.cyvolor.shikiapp.R

// The kinds of favourites, as keys of /api/users/:id/favourites.
enum class FavouriteItem(val key: String, val title: Int) {
    ANIMES("animes", R.string.text_anime),
    MANGAS("mangas", R.string.text_manga),
    CHARACTERS("characters", R.string.text_characters),
    PEOPLE("people", R.string.text_people)
}

// The panels of a profile's menu.
enum class UserMenu(val title: Int) {
    FRIENDS(R.string.text_friends), CLUBS(R.string.text_clubs), FAVOURITE(R.string.text_favourite), HISTORY(R.string.text_history)
}
