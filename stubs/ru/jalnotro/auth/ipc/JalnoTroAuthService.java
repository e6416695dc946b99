/*
 * Stand-in for the JalnoTro store app's sign-in service (the store app is not served by any
 * registry): answers IAuthService over Binder, as bound through the action
 * ru.jalnotro.auth.ipc.REMOTE_AUTH. It signs in one user: a phone number, an access token (a JWT
 * whose "sub" is the user id) and an SSO guid; a refresh issues a new token. While nobody is signed
 * in, getAuthData answers 3 and startAuth signs the user in. The library manifest does not declare
 * it, so a device without the store app still gets the "no app installed" dialog; an app or a test
 * that wants the stand-in declares or registers it.
 */
package ru.jalnotro.auth.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import ru.jalnotro.auth.ipc.entity.AuthData;
import ru.jalnotro.auth.ipc.entity.AuthResult;

public class JalnoTroAuthService extends Service {
    public static final String ACTION = "ru.jalnotro.auth.ipc.REMOTE_AUTH";

    private static final String PHONE = "79990000001";
    private static final String USER_ID = "jalnotro-user-1";
    private static final String SSO_GUID = "sso-jalnotro-user-1";

    private static boolean signedIn = true;
    private static String token;
    private static int issued;

    private final IAuthService.Stub binder = new IAuthService.Stub() {
        @Override
        public AuthResult getAuthData(String appId, String currentToken, boolean refresh) {
            return answer(refresh);
        }

        @Override
        public void startAuth(String appId, IAuthCallback callback) throws android.os.RemoteException {
            setSignedIn(true);
            if (callback != null) {
                callback.onAuthResult(answer(false));
            }
        }
    };

    /** Signs the user in or out; signing out drops the token. */
    public static synchronized void setSignedIn(boolean value) {
        signedIn = value;
        if (!value) {
            token = null;
        }
    }

    static synchronized AuthResult answer(boolean refresh) {
        if (!signedIn) {
            return new AuthResult(3, "User is not signed in", null);
        }
        if (token == null || refresh) {
            token = newToken();
        }
        return new AuthResult(0, "OK", new AuthData(PHONE, token, SSO_GUID));
    }

    private static String newToken() {
        issued++;
        String header = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        String body = "{\"sub\":\"" + USER_ID + "\",\"iat\":" + (System.currentTimeMillis() / 1000)
                + ",\"jti\":" + issued + "}";
        return encode(header) + "." + encode(body) + ".";
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
