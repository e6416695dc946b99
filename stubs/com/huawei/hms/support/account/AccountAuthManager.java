/*
 * Stand-in for HMS's account entry point (Huawei HMS account, not served by any registry).
 */
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    public static final int SIGN_IN_CANCELLED = 2012;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService(context, params);
    }

    /** The account of a sign-in result; a result without one (the user went back) fails with 2012. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        TaskCompletionSource<AuthAccount> source = new TaskCompletionSource<>();
        AuthAccount account = AuthAccount.fromIntent(data);
        if (account == null) {
            source.setException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        } else {
            source.setResult(account);
        }
        return source.getTask();
    }
}
