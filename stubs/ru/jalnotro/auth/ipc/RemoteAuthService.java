/*
 * Stand-in for the JalnoTro store app's sign-in service (the app is not served by any registry): the
 * Service an installed store app exports for the action ru.jalnotro.auth.ipc.REMOTE_AUTH, which the
 * SDK binds (AuthorizationManagerImpl). getAuthData answers JalnotroStore's signed-in user with a
 * token whose JWT `sub` is the user id (a fresh token when a refresh is asked for), or 3 when nobody
 * is signed in; startAuth signs the account in and answers through the callback.
 */
package ru.jalnotro.auth.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import ru.jalnotro.auth.ipc.entity.AuthResult;
import ru.jalnotro.store.JalnotroStore;

public class RemoteAuthService extends Service {
    public static final String ACTION = "ru.jalnotro.auth.ipc.REMOTE_AUTH";

    private final IAuthService.Stub binder = new IAuthService.Stub() {
        @Override
        public AuthResult getAuthData(String appId, String token, boolean refresh) {
            return JalnotroStore.get().getAuthData(appId, token, refresh);
        }

        @Override
        public void startAuth(String appId, IAuthCallback callback) throws RemoteException {
            AuthResult result = JalnotroStore.get().signInFor(appId);
            if (callback != null) {
                callback.onAuthResult(result);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return ACTION.equals(intent.getAction()) ? binder : null;
    }
}
