/*
 * Stand-in for HMS's account sign-in parameters (Huawei HMS account, not served by any registry):
 * which account facts a sign-in asks for.
 */
package com.huawei.hms.support.account.request;

public final class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false, false, false);

    final boolean email;
    final boolean idToken;
    final boolean authorizationCode;

    AccountAuthParams(boolean email, boolean idToken, boolean authorizationCode) {
        this.email = email;
        this.idToken = idToken;
        this.authorizationCode = authorizationCode;
    }

    public boolean isAuthorizationCodeRequested() {
        return authorizationCode;
    }
}
