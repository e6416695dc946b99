/*
 * Stand-in for the JalnoTro store app's IPC result type (the app's auth IPC library is not served by
 * any registry): the answer of IAuthService.getAuthData and of the store's sign-in screen (intent
 * extra "result"). Code 0 carries the signed-in user.
 */
package ru.jalnotro.auth.ipc.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class AuthResult implements Parcelable {
    private final int code;
    private final String message;
    private final AuthData authData;

    public AuthResult(int code, String message, AuthData authData) {
        this.code = code;
        this.message = message;
        this.authData = authData;
    }

    private AuthResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
        authData = in.readInt() != 0 ? AuthData.CREATOR.createFromParcel(in) : null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public AuthData getAuthData() {
        return authData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        if (authData != null) {
            dest.writeInt(1);
            authData.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AuthResult(code=" + code + ", message=" + message + ", authData=" + authData + ")";
    }

    public static final Creator<AuthResult> CREATOR = new Creator<AuthResult>() {
        @Override
        public AuthResult createFromParcel(Parcel in) {
            return new AuthResult(in);
        }

        @Override
        public AuthResult[] newArray(int size) {
            return new AuthResult[size];
        }
    };
}
