package com.iap.common.floating.model;

import com.iap.common.floating.DismissCallback;

public final class TypeThreeFinishCallback implements DismissCallback {
    public final FloatManager manager;

    public TypeThreeFinishCallback(FloatManager manager) {
        this.manager = manager;
    }
    /**
     * Clears the popupType-3 flag so the next queued popup can show.
     */
    @Override
    public final void onDismiss() {
        manager.isTypeThreeDisplayed = false;
        manager.showNextQueued();
    }
}
