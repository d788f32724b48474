/*
 * Keeps the access token and the signed-in user's id in SharedPreferences, reading and writing the
 * store on each access; setting null removes a value.
 */
package org.cyvolor.shikiapp.di

import android.content.SharedPreferences
import androidx.core.content.edit

class Preferences(private val prefs: SharedPreferences) {
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit { putString("token", value) }
    /**
     * contains tells an unset id, read as null, from a stored 0.
     */
    var userId: Long?
        get() = if (prefs.contains("user_id")) prefs.getLong("user_id", 0) else null
        set(value) = prefs.edit { if (value == null) remove("user_id") else putLong("user_id", value) }
}

// Set by MainActivity from the app's SharedPreferences.
lateinit var preferences: Preferences
