/*
 * Models load results. Response is a generic success, error or loading value, built from a Kotlin
 * Result by toResponse, and LoginResponse adds the sign-in states of the own profile.
 */
package org.cyvolor.shikiapp.network.response

import org.cyvolor.shikiapp.models.ui.User

sealed interface Response<out T, out E> {
    data class Success<T>(val data: T) : Response<T, Nothing>
    data class Error<E>(val error: E) : Response<Nothing, E>
    data object Loading : Response<Nothing, Nothing>
}

fun <T> Result<T>.toResponse(): Response<T, Throwable> = fold({ Response.Success(it) }, { Response.Error(it) })

sealed interface LoginResponse {
    data object NotLogged : LoginResponse
    data object Logging : LoginResponse
    data object NetworkError : LoginResponse
    data class Logged(val user: User) : LoginResponse
}
