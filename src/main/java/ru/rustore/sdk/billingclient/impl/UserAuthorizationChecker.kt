package ru.rustore.sdk.billingclient.impl

import ru.rustore.sdk.billingclient.impl.domain.usecase.GetUserIdUseCase
import ru.rustore.sdk.billingclient.model.user.UserAuthorizationStatus

/**
 * Класс, проверяющий, выполнен ли вход пользователя.
 *
 * @property getUserIdUseCase - юзкейс получения id пользователя, выполнившего вход, или null, если вход не выполнен
 */
class UserAuthorizationChecker(
    private val getUserIdUseCase: GetUserIdUseCase
) {

    /**
     * Функция отвечает на вопрос, выполнил ли пользователь вход в свой аккаунт
     *
     * @return статус авторизации пользователя
     * */
    suspend fun getAuthorizationStatus(): UserAuthorizationStatus? {
        val userId = getUserIdUseCase()

        // Never null despite the nullable return type; any non-null id, even an empty one, counts
        // as authorized.
        return UserAuthorizationStatus(userId != null)
    }

}
