/*
 * Stand-in for HMS's account sign-in service (Huawei HMS account, not served by any registry). The
 * device's HUAWEI ID is kept in this app's preferences: silent sign-in answers with it once the user
 * has signed in through the sign-in intent (AccountSignInActivity), and fails with status 2002
 * (sign-in required) before that. Each answer carries a fresh authorization code when the params
 * ask for one.
 */
package com.huawei.hms.support.account.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

import java.util.Locale;
import java.util.UUID;

public class AccountAuthService {
    public static final int SIGN_IN_REQUIRED = 2002;
    static final String EXTRA_AUTH_CODE_REQUESTED = "hms.account.request.authorization_code";
    private static final String PREFS = "hms_account_stand_in";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_UNION_ID = "union_id";

    private final Context context;
    private final AccountAuthParams params;

    public AccountAuthService(Context context, AccountAuthParams params) {
        this.context = context.getApplicationContext();
        this.params = params;
    }

    public Task<AuthAccount> silentSignIn() {
        TaskCompletionSource<AuthAccount> source = new TaskCompletionSource<>();
        AuthAccount account = signedInAccount(context, params.isAuthorizationCodeRequested(), false);
        if (account == null) {
            source.setException(new ApiException(SIGN_IN_REQUIRED, "sign in required"));
        } else {
            source.setResult(account);
        }
        return source.getTask();
    }

    public Intent getSignInIntent() {
        return new Intent(context, AccountSignInActivity.class)
                .putExtra(EXTRA_AUTH_CODE_REQUESTED, params.isAuthorizationCodeRequested());
    }

    /**
     * The account signed in on this device; with create, one is made (and kept) when there is none,
     * otherwise null is returned then.
     */
    static AuthAccount signedInAccount(Context context, boolean withAuthCode, boolean create) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String openId = prefs.getString(KEY_OPEN_ID, null);
        String unionId = prefs.getString(KEY_UNION_ID, null);
        if (openId == null || unionId == null) {
            if (!create) {
                return null;
            }
            openId = randomId();
            unionId = randomId();
            prefs.edit().putString(KEY_OPEN_ID, openId).putString(KEY_UNION_ID, unionId).apply();
        }
        String country = Locale.getDefault().getCountry();
        return new AuthAccount(openId, unionId, "HUAWEI ID user", "", "", country, country, -1, 0,
                withAuthCode ? randomId() : null);
    }

    private static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
