package com.iap.common.floating.model;

import com.iap.common.floating.DismissCallback;

public final class TypeOneFinishCallback implements DismissCallback {
    public final FloatManager manager;

    public TypeOneFinishCallback(FloatManager manager) {
        this.manager = manager;
    }


    /**
     * Clears the popupType-1 flag so the next queued popup can show.
     */
    @Override
    public final void onDismiss() {
        manager.isTypeOneDisplayed = false;
        manager.showNextQueued();
    }
}
