/*
 * Collects pending token callbacks under a lock and delivers one token to all of them at once.
 * Calling notifyAndClear delivers the token and empties the set, so each callback runs once.
 */
package ru.jalnotro.sdk.authorization

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class AccessTokenListenersContainer {

    /**
     * Entries are data classes, so the same lambda added twice with the same flag is kept only
     * once.
     */
    private val accessTokenListeners = mutableSetOf<AccessTokenListener>()
    private val lock = ReentrantLock()

    fun addListener(loginIfAbsent: Boolean, listener: (token: String?) -> Unit) {
        lock.withLock {
            accessTokenListeners += AccessTokenListener(
                function = listener,
                loginIfAbsent = loginIfAbsent,
            )
        }
    }

    fun loginIfAbsent(): Boolean {
        return lock.withLock {
            accessTokenListeners.any { it.loginIfAbsent }
        }
    }

    /**
     * Callbacks run while the lock is held, and their exceptions are dropped so the rest still
     * run.
     */
    fun notifyAndClear(token: String?) {
        lock.withLock {
            accessTokenListeners.forEach { listener ->
                runCatching { listener.function(token) }
            }
            accessTokenListeners.clear()
        }
    }
}
