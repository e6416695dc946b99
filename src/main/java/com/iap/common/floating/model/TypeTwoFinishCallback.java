package com.iap.common.floating.model;

import com.iap.common.floating.DismissCallback;

public final class TypeTwoFinishCallback implements DismissCallback {
    public final FloatManager manager;

    public TypeTwoFinishCallback(FloatManager manager) {
        this.manager = manager;
    }

    /**
     * Clears the popupType-2 flag so the next queued popup can show.
     */
    @Override
    public final void onDismiss() {
        manager.isTypeTwoDisplayed = false;
        manager.showNextQueued();
    }
}
