/*
 * Stand-in for HMS's sign-in parameter builder (Huawei HMS account, not served by any registry).
 */
package com.huawei.hms.support.account.request;

public final class AccountAuthParamsHelper {
    private boolean email;
    private boolean idToken;
    private boolean authorizationCode;

    public AccountAuthParamsHelper(AccountAuthParams base) {
        this.email = base.email;
        this.idToken = base.idToken;
        this.authorizationCode = base.authorizationCode;
    }

    public AccountAuthParamsHelper setEmail() {
        email = true;
        return this;
    }

    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        authorizationCode = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(email, idToken, authorizationCode);
    }
}
