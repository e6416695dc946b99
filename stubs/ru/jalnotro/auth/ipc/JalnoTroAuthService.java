/*
 * Stand-in for the JalnoTro store app's sign-in service (the store app is not served by any
 * registry): answers IAuthService over Binder, as bound through the action
 * ru.jalnotro.auth.ipc.REMOTE_AUTH. It answers the store account kept by ru.jalnotro.store.JalnotroStore:
 * a phone number, an access token (an HS256 JWT whose "sub" is the user id, checked by the billing
 * stand-in) and an SSO guid; a refresh issues a new token. While nobody is signed in, getAuthData
 * answers 3 and startAuth signs the user in. The library manifest does not declare it, so a device
 * without the store app still gets the "no app installed" dialog; an app or a test that wants the
 * stand-in declares or registers it (tests: ru.jalnotro.testing.JalnotroStoreApp.install).
 */
package ru.jalnotro.auth.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.jalnotro.auth.ipc.entity.AuthResult;
import ru.jalnotro.store.JalnotroStore;

public class JalnoTroAuthService extends Service {
    public static final String ACTION = "ru.jalnotro.auth.ipc.REMOTE_AUTH";

    private final IAuthService.Stub binder = new IAuthService.Stub() {
        @Override
        public AuthResult getAuthData(String appId, String currentToken, boolean refresh) {
            return JalnotroStore.get().getAuthData(appId, currentToken, refresh);
        }

        @Override
        public void startAuth(String appId, IAuthCallback callback) throws android.os.RemoteException {
            AuthResult result = JalnotroStore.get().signInFor(appId);
            if (callback != null) {
                callback.onAuthResult(result);
            }
        }
    };

    /** Signs the store account in or out. */
    public static void setSignedIn(boolean value) {
        if (value) {
            JalnotroStore.get().signIn();
        } else {
            JalnotroStore.get().signOut();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
