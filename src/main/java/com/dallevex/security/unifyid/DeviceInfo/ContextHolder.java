/*
 * Captures the application Context once, at class load, and only if the native module had already
 * loaded; otherwise appContext stays null permanently.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;

import com.dallevex.security.hydeviceid.NativeBridge;
import com.dallevex.security.utils.AppContextProvider;

public final class ContextHolder {
    public static Context appContext;

    static {
        if(NativeBridge.nativeModuleLoaded) {
            appContext = AppContextProvider.getAppContext();
        }else{
            appContext = null;
        }
    }

}
