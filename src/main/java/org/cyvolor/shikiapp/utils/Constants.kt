package org.cyvolor.shikiapp.utils

const val SITE_HOST = "shikimori.one"

enum class AuthScope(val value: String) { MESSAGES("messages"), FRIENDS("friends") }

// The scopes asked for at sign-in: those that the app's calls need.
val AUTH_SCOPES = AuthScope.entries
