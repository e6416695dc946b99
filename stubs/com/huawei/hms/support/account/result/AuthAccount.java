/*
 * Stand-in for HMS's signed-in account (Huawei HMS account, not served by any registry). It travels
 * in the sign-in result intent as extras.
 */
package com.huawei.hms.support.account.result;

import android.content.Intent;
import android.net.Uri;

public final class AuthAccount {
    static final String EXTRA_OPEN_ID = "hms.account.open_id";
    static final String EXTRA_UNION_ID = "hms.account.union_id";
    static final String EXTRA_DISPLAY_NAME = "hms.account.display_name";
    static final String EXTRA_AVATAR = "hms.account.avatar";
    static final String EXTRA_EMAIL = "hms.account.email";
    static final String EXTRA_COUNTRY = "hms.account.country";
    static final String EXTRA_SERVICE_COUNTRY = "hms.account.service_country";
    static final String EXTRA_GENDER = "hms.account.gender";
    static final String EXTRA_CARRIER_ID = "hms.account.carrier_id";
    static final String EXTRA_AUTH_CODE = "hms.account.authorization_code";

    private final String openId;
    private final String unionId;
    private final String displayName;
    private final String avatarUriString;
    private final String email;
    private final String countryCode;
    private final String serviceCountryCode;
    private final int gender;
    private final int carrierId;
    private final String authorizationCode;

    public AuthAccount(String openId, String unionId, String displayName, String avatarUriString, String email,
                       String countryCode, String serviceCountryCode, int gender, int carrierId,
                       String authorizationCode) {
        this.openId = openId;
        this.unionId = unionId;
        this.displayName = displayName;
        this.avatarUriString = avatarUriString;
        this.email = email;
        this.countryCode = countryCode;
        this.serviceCountryCode = serviceCountryCode;
        this.gender = gender;
        this.carrierId = carrierId;
        this.authorizationCode = authorizationCode;
    }

    /** The account carried by a sign-in result intent, or null when it carries none. */
    public static AuthAccount fromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_OPEN_ID) == null) {
            return null;
        }
        return new AuthAccount(
                data.getStringExtra(EXTRA_OPEN_ID),
                data.getStringExtra(EXTRA_UNION_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_AVATAR),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_COUNTRY),
                data.getStringExtra(EXTRA_SERVICE_COUNTRY),
                data.getIntExtra(EXTRA_GENDER, -1),
                data.getIntExtra(EXTRA_CARRIER_ID, 0),
                data.getStringExtra(EXTRA_AUTH_CODE));
    }

    public Intent toIntent() {
        return new Intent()
                .putExtra(EXTRA_OPEN_ID, openId)
                .putExtra(EXTRA_UNION_ID, unionId)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_AVATAR, avatarUriString)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_COUNTRY, countryCode)
                .putExtra(EXTRA_SERVICE_COUNTRY, serviceCountryCode)
                .putExtra(EXTRA_GENDER, gender)
                .putExtra(EXTRA_CARRIER_ID, carrierId)
                .putExtra(EXTRA_AUTH_CODE, authorizationCode);
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }

    public Uri getAvatarUri() {
        return avatarUriString == null || avatarUriString.isEmpty() ? null : Uri.parse(avatarUriString);
    }

    public String getEmail() {
        return email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getServiceCountryCode() {
        return serviceCountryCode;
    }

    public int getGender() {
        return gender;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
