/*
 * Stand-in for the JalnoTro store app's IPC user data (not served by any registry): the signed-in
 * user of an AuthResult; userId is the phone number, token the access token (a JWT).
 */
package ru.jalnotro.auth.ipc.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class AuthData implements Parcelable {
    private final String userId;
    private final String token;
    private final String ssoGuid;

    public AuthData(String userId, String token, String ssoGuid) {
        this.userId = userId;
        this.token = token;
        this.ssoGuid = ssoGuid;
    }

    private AuthData(Parcel in) {
        userId = in.readString();
        token = in.readString();
        ssoGuid = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getSsoGuid() {
        return ssoGuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(ssoGuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AuthData(userId=" + userId + ", ssoGuid=" + ssoGuid + ")";
    }

    public static final Creator<AuthData> CREATOR = new Creator<AuthData>() {
        @Override
        public AuthData createFromParcel(Parcel in) {
            return new AuthData(in);
        }

        @Override
        public AuthData[] newArray(int size) {
            return new AuthData[size];
        }
    };
}
