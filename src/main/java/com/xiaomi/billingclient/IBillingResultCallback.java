/*
 * Receives calls from the billing service on a local binder. Stub.onTransact unpacks each incoming
 * parcel and calls onResponse or onResult, which a subclass implements.
 */
package com.xiaomi.billingclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBillingResultCallback extends IInterface {

    public static abstract class Stub extends Binder implements IBillingResultCallback{


        /**
         * Code 1 carries one string for onResponse, and code 2 carries an int then a string for
         * onResult. INTERFACE_TRANSACTION is answered with the descriptor, and any other code goes
         * to Binder's default handling. enforceInterface throws before any argument is read if the
         * sender's token differs.
         */
        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flag);
                    }
                    reply.writeString("com.xiaomi.billingclient.IBillingResultCallback");
                    return true;
                }
                data.enforceInterface("com.xiaomi.billingclient.IBillingResultCallback");
                onResult(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.xiaomi.billingclient.IBillingResultCallback");
            onResponse(data.readString());
            reply.writeNoException();
            return true;
        }

        /**
         * 初始化对应的Binder
         */
        public Stub() {
            // Attaching itself under the descriptor lets an in-process lookup return this object
            // directly instead of a proxy.
            this.attachInterface(this, "com.xiaomi.billingclient.IBillingResultCallback");
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }
    }

    void onResult(int responseCode, String debugMessage) throws RemoteException;

    void onResponse(String responseContent) throws RemoteException;

}
