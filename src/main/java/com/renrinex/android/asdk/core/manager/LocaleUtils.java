/*
 * Returns the locale used to show text to the user, falling back on older Android releases.
 */
package com.renrinex.android.asdk.core.manager;

import android.os.Build;

import java.util.Locale;

public final class LocaleUtils {

    /**
     * API 26 及以上返回 DISPLAY 类别的默认 Locale,否则返回默认 Locale
     */
    public static Locale getDisplayLocale() {

        Locale displayLocale;
        // The category-based getDefault overload exists only from API 26, so earlier releases use
        // the plain default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            displayLocale = Locale.getDefault(Locale.Category.DISPLAY);
        } else {
            displayLocale = Locale.getDefault();
        }
        return displayLocale;
    }

}
