/*
 * Notified by the popup manager each time its dismiss runs.
 */
package com.iap.common.floating;

public interface DismissCallback {
    void onDismiss();
}
