/*
 * Holds sessions in a plain in-memory HashMap: adding an existing id replaces the old session, an
 * unknown id returns null, and nothing persists.
 */
package ru.jalnotro.sdk.storage

import ru.jalnotro.sdk.model.SavedSession

internal class SessionStorageImpl : SessionStorage {

    private val sessions: HashMap<String, SavedSession> = HashMap()

    override fun addSession(sessionId: String, sessionToAdd: SavedSession) {
        sessions[sessionId] = sessionToAdd
    }

    override fun getSession(sessionId: String): SavedSession? {
        return sessions[sessionId]
    }
}
