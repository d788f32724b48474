/*
 * Talks to the site over HTTP with one Ktor client and parses the JSON replies with org.json into
 * the app's models. Requests sent through call carry the stored token as a bearer header when
 * there is one. Friends, history and comments become paging flows whose source asks for one page
 * at a time. Failed statuses and missing required fields throw, and the view models handle them.
 */
package org.cyvolor.shikiapp.network

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.parameters
import kotlinx.coroutines.CoroutineScope
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.models.ui.Comment
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.models.ui.list.ListItem
import org.cyvolor.shikiapp.utils.SITE_HOST
import org.cyvolor.shikiapp.utils.enums.FavouriteItem
import org.json.JSONArray
import org.json.JSONObject

// The site's REST API. Its root is the system property shiki.api, by default the site itself.
object Api {
    /**
     * expectSuccess makes any non-2xx status throw, so callers see a failed request as an
     * exception rather than as an error body.
     */
    private val client = HttpClient(CIO) { expectSuccess = true }
    private val root get() = System.getProperty("shiki.api") ?: "https://$SITE_HOST"

    private suspend fun call(path: String, method: HttpMethod = HttpMethod.Get, json: JSONObject? = null) =
        client.request(root + path) {
            this.method = method
            preferences.token?.let { bearerAuth(it) }
            json?.let { contentType(ContentType.Application.Json); setBody(it.toString()) }
        }.bodyAsText()

    private suspend fun obj(path: String) = JSONObject(call(path))
    private suspend fun <T> list(path: String, map: (JSONObject) -> T) = JSONArray(call(path)).objects(map)

    /**
     * Sends a form-encoded POST that exchanges the sign-in code for a token; a reply without
     * access_token throws.
     */
    suspend fun token(code: String) = JSONObject(client.submitForm(root + "/oauth/token", parameters {
        append("grant_type", "authorization_code")
        append("client_id", "YOUR_CLIENT_ID")
        append("code", code)
        append("redirect_uri", "app://login")
    }).bodyAsText()).getString("access_token")

    suspend fun whoami() = obj("/api/users/whoami").getLong("id")

    // The profile with its clubs and favourites; friends, history and comments are paged as they are shown.
    suspend fun user(id: Long, scope: CoroutineScope): User {
        // The profile and its favourites are fetched one after the other before anything is built;
        // a failure in either fails the whole call.
        val user = obj("/api/users/$id")
        val favourites = obj("/api/users/$id/favourites")
        // Favourites hold one list per FavouriteItem in its order, and an absent key gives an
        // empty list. Stats always has anime and manga keys: statuses.anime = [{name: completed,
        // size: 12}] gives "anime" to [(completed, 12)], and missing data gives empty lists.
        return User(
            id, user.getString("nickname"), user.str("common_info"), user.str("about"), user.optBoolean("in_friends"),
            paged(scope) { list("/api/users/$id/friends?$it") { u -> ListItem(u.getLong("id"), u.getString("nickname"), u.str("last_online")) } },
            paged(scope) { list("/api/users/$id/history?$it") { h -> ListItem(h.getLong("id"), h.getString("description"), h.str("created_at")) } },
            paged(scope) { list("/api/comments?commentable_id=$id&commentable_type=User&$it") { c -> c.comment() } },
            list("/api/users/$id/clubs") { ListItem(it.getLong("id"), it.getString("name"), "") },
            FavouriteItem.entries.map { kind ->
                favourites.optJSONArray(kind.key).objects { ListItem(it.getLong("id"), it.getString("name"), it.str("russian")) }
            },
            user.optJSONObject("stats")?.optJSONObject("statuses").let { s ->
                listOf("anime", "manga").associateWith { kind -> s?.optJSONArray(kind).objects { it.getString("name") to it.getInt("size") } }
            }
        )
    }

    suspend fun friend(id: Long, add: Boolean) = call("/api/friends/$id", if (add) HttpMethod.Post else HttpMethod.Delete)

    suspend fun dialogs() = list("/api/dialogs") {
        it.getJSONObject("target_user").let { u -> Dialog(u.getLong("id"), u.getString("nickname"), it.getJSONObject("message").getString("body")) }
    }

    // Newest first.
    suspend fun messages(id: Long) = list("/api/dialogs/$id") { it.message() }

    suspend fun deleteDialog(id: String) = call("/api/dialogs/$id", HttpMethod.Delete)

    /**
     * The message is nested under a message key, with the stored user id as sender.
     */
    suspend fun send(to: Long, body: String) = call("/api/messages", HttpMethod.Post, JSONObject().put("message", JSONObject()
        .put("body", body).put("from_id", preferences.userId).put("to_id", to).put("kind", "Private")))

    private fun JSONObject.message() = getJSONObject("from").let { Dialog(it.getLong("id"), it.getString("nickname"), getString("body")) }
    private fun JSONObject.comment() = Comment(getLong("id"), getLong("user_id"), getJSONObject("user").getString("nickname"), getString("body"))
}

// A string, or a list of strings joined, or "" for null or none.
private fun JSONObject.str(key: String) = when (val v = opt(key)) {
    is JSONArray -> (0 until v.length()).joinToString(" · ") { v.getString(it) }
    // opt gives null for a missing key and JSONObject.NULL for a JSON null, so both become the
    // empty string.
    null, JSONObject.NULL -> ""
    else -> v.toString()
}

/**
 * A null array counts as length 0, so the !! is reached only for a real array.
 */
private fun <T> JSONArray?.objects(map: (JSONObject) -> T) = (0 until (this?.length() ?: 0)).map { map(this!!.getJSONObject(it)) }

// One source for every paged list: fetch gets "page=P&limit=L", pages start at 1, a short page is the last.
class PageSource<T : Any>(private val fetch: suspend (String) -> List<T>) : PagingSource<Int, T>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> = try {
        // The first load has no key and starts at page 1.
        val page = params.key ?: 1
        val data = fetch("page=$page&limit=${params.loadSize}")
        // With limit 20, page 3 returning 20 items gives keys 2 and 4, while returning 7 gives a
        // null next key and ends the list; page 1 never has a previous key.
        LoadResult.Page(data, if (page == 1) null else page - 1, if (data.size < params.loadSize) null else page + 1)
    } catch (e: Exception) {
        // Any failure becomes a load error, which the paging items report in their load state.
        LoadResult.Error(e)
    }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
}

/**
 * initialLoadSize equals pageSize, so every limit sent is 20 and page numbers line up. cachedIn
 * keeps loaded pages for as long as the given scope lives.
 */
fun <T : Any> paged(scope: CoroutineScope, fetch: suspend (String) -> List<T>) =
    Pager(PagingConfig(pageSize = 20, initialLoadSize = 20)) { PageSource(fetch) }.flow.cachedIn(scope)
