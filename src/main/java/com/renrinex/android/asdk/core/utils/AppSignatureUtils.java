/*
 * Computes and caches a lowercase hex SHA1 digest of the app's first signing signature, and reads
 * the device's Android ID. The package info is loaded once when the class initializes, so
 * ASDKManager.app must already be set. A missing package fails class initialization with a
 * RuntimeException.
 */
package com.renrinex.android.asdk.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;

import com.renrinex.android.asdk.core.ASDKManager;

import java.security.MessageDigest;

public final class AppSignatureUtils {
    public static PackageInfo packageInfo = null;
    public static String signatureHash = null;

    static {
        try {
            packageInfo = ASDKManager.app.getPackageManager().getPackageInfo(ASDKManager.app.getPackageName(), 64);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getSignatureHash() {
        // A cached non-empty hash is returned directly. A failure returns null and leaves the
        // cache empty, so the next call tries again.
        if (!TextUtils.isEmpty(signatureHash)) {
            return signatureHash;
        }

        try {
            Signature[] signatures = packageInfo.signatures;
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(signatures[0].toByteArray());
            byte[] digest = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 turns the signed byte into 0..255, so -1 becomes ff; each byte
                // gives two digits, forty for the twenty-byte digest.
                String formatted = String.format("%02x", (int) (b & 255));
                stringBuilder.append(formatted);
            }
            return signatureHash = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(final Context context) {
        if (!TextUtils.isEmpty(null)) {
            return null;
        }
        // Reads the value from secure settings through the given context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }
}
