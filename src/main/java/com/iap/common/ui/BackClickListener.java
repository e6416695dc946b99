/*
 * Routes back-button clicks to ClientExtraWebActivity.goBack, so a click follows the same exit
 * rules as the back key.
 */
package com.iap.common.ui;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final ClientExtraWebActivity activity;

    public BackClickListener(ClientExtraWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.goBack();
    }
}
