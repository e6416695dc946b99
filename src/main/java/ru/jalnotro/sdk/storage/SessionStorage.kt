/*
 * Keeps saved sessions by session id so they can be looked up later.
 */
package ru.jalnotro.sdk.storage

import ru.jalnotro.sdk.model.SavedSession

internal interface SessionStorage {

    fun addSession(sessionId: String, sessionToAdd: SavedSession)

    fun getSession(sessionId: String): SavedSession?
}
