/*
 * Stand-in for the JalnoTro store app's sign-in screen (the app is not served by any registry), the
 * target ru.jalnotro.sdk.presentation.AuthorizationActivity starts for a result: it signs the store
 * account in for the app id it is given and returns the AuthResult under the extra "result".
 */
package ru.jalnotro.auth.feature.auth.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.jalnotro.auth.ipc.entity.AuthResult;
import ru.jalnotro.store.JalnotroStore;

public class SdkAuthActivity extends Activity {
    public static final String EXTRA_APP_ID = "ru.jalnotro.auth.feature.auth.presentation.app.id";
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        if (appId == null) {
            setResult(RESULT_CANCELED);
        } else {
            AuthResult result = JalnotroStore.get().signInFor(appId);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        }
        finish();
    }
}
