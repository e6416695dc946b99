package ru.jalnotro.sdk.authorization

import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.model.BazarUser

/**
 * Token and user callbacks are one-shot. Each one completes with the next authorization outcome,
 * success or failure, and is then dropped. A call made while the service is still binding waits
 * for that bind to finish instead of starting another. User-change listeners stay registered until
 * disposed. They fire only when the phone number differs from the previous user's, so a new token
 * for the same user does not trigger them.
 */
internal interface AuthorizationManager {

    /**
     * Возвращает текущий токен.
     *
     * Если токен отсутствует — null.
     */
    fun getCurrentAccessToken(): String?

    /**
     * Получение текущего токена.
     *
     * Если токен отсутствует — null.
     *
     * Если происходит вход в АО, то первым колбеком будет возвращен результат входа.
     *
     * Первое обращение приводит к подключению к АО.
     */
    fun getAccessToken(onGetToken: (token: String?) -> Unit)

    /**
     * Получение обновленного токена.
     *
     * Если токен отсутствует — null.
     *
     * Если происходит вход в АО, то первым колбеком будет возвращен результат входа.
     *
     * Первое обращение приводит к подключению к АО.
     */
    fun getRefreshedAccessToken(onGetRefreshedToken: (token: String?) -> Unit)

    /**
     * Получает авторизованного пользователя.
     *
     * Если авторизация не произаодилась — null.
     */
    fun getSelectedUser(): BazarUser?

    /**
     * Получает авторизованного пользователя.
     *
     * Происходит подключение к АО -> когда он найден, обновится локальный пользователь -> вызывается колбек.
     */
    fun getSelectedUserFromMarket(
        loginIfAbsent: Boolean = true,
        onUserChanged: (user: BazarUser?) -> Unit,
    )

    /**
     * Добавление [onUserChanged] подписчика на изменение авторизованного пользователя.
     *
     * @param onUserChanged вызывается при изменении пользователя.
     */
    fun addOnUserChangeListener(
        onUserChanged: (user: BazarUser?) -> Unit,
    ): ListenerDisposer

    /**
     * [throwable] сообщение об ошибке в процессе авторизации.
     *
     * Устанавливает для [getCurrentAccessToken] значение null.
     *
     * Завершает запущенные [getAccessToken] и [getRefreshedAccessToken] результатом null.
     */
    fun onAuthFailed(
        throwable: Throwable,
    )

    /**
     * [result] успешный результат авторизации.
     *
     * Устанавливает для [getCurrentAccessToken] значения из [result].
     *
     * Завершает запущенные [getAccessToken] и [getRefreshedAccessToken] результатом токена из [result].
     */
    fun onAuthSuccess(
        result: AuthResult,
    )

    /**
     * Колбек ошибки при старте экрана авторизации.
     *
     * Для обработки ошибок содержит колбеки [onAuthSuccess] и [onAuthFailed].
     */
    fun onShowAuthActivityFail()
}
