/*
 * Stand-in for the JalnoTro store app's auth IPC service interface (bound through the action
 * ru.jalnotro.auth.ipc.REMOTE_AUTH; its AIDL is not served by any registry and no aidl compiler runs
 * in this build, so the Stub/Proxy pair is written out by hand the way aidl generates it).
 * getAuthData answers the signed-in user (code 0), 3 when nobody is signed in, 5 when the store app
 * lacks a permission; startAuth signs a user in and reports through the callback.
 */
package ru.jalnotro.auth.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ru.jalnotro.auth.ipc.entity.AuthResult;

public interface IAuthService extends IInterface {
    String DESCRIPTOR = "ru.jalnotro.auth.ipc.IAuthService";

    AuthResult getAuthData(String appId, String token, boolean refresh) throws RemoteException;

    void startAuth(String appId, IAuthCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAuthService {
        static final int TRANSACTION_getAuthData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startAuth = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy; null for null. */
        public static IAuthService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAuthService) {
                return (IAuthService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAuthData: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    String token = data.readString();
                    boolean refresh = data.readInt() != 0;
                    AuthResult result = getAuthData(appId, token, refresh);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_startAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    IAuthCallback callback = IAuthCallback.Stub.asInterface(data.readStrongBinder());
                    startAuth(appId, callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IAuthService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public AuthResult getAuthData(String appId, String token, boolean refresh) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(token);
                    data.writeInt(refresh ? 1 : 0);
                    remote.transact(TRANSACTION_getAuthData, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? AuthResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startAuth(String appId, IAuthCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startAuth, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
