/*
 * Stand-in for HMS's sign-in screen (Huawei HMS account, not served by any registry): the user
 * signs in with the device's HUAWEI ID at once, and the screen returns the account as its result.
 */
package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.hms.support.account.result.AuthAccount;

public class AccountSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean withAuthCode = getIntent().getBooleanExtra(AccountAuthService.EXTRA_AUTH_CODE_REQUESTED, false);
        AuthAccount account = AccountAuthService.signedInAccount(this, withAuthCode, true);
        setResult(RESULT_OK, account.toIntent());
        finish();
    }
}
