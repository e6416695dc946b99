/*
 * Declares the caller side of a binder interface to a billing service, with a proxy that turns
 * each method call into one parcel transaction. Each Proxy method obtains a request parcel and a
 * reply parcel, writes the interface token and then its arguments in a fixed order, and makes a
 * blocking transaction on the held IBinder. It then rethrows any exception the service wrote into
 * the reply and recycles both parcels. Calls that take an IBillingResultCallback send it as a
 * binder so the service can call back into the caller. Only getPluginVersion reads a value from
 * the reply.
 */
package com.xiaomi.billingclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract with the billing service. Each method uses a fixed transaction code:
 * querySkuDetails 2, launchBillingFlow 3, queryPurchases 4, acknowledgePurchase 5, consumePurchase
 * 6, setWebHookUrl 7, getPluginVersion 8, updateParams 9, registerCallback 10, unregisterCallback
 * 11, sendPaymentRequest 12, requestLogin 13, getLoginInfo 14. The service side must handle each call under the same code.
 */
public interface IBillingManager extends IInterface {

    /**
     * Binder base type for this interface, nesting the Proxy that callers use to reach an
     * implementation in another process.
     */
    public static abstract class Stub extends Binder implements IBillingManager {

        /**
         * Caller-side implementation whose only state is the remote binder, so every call stands
         * alone and depends on no earlier call on the same Proxy.
         */
        public static final class Proxy implements IBillingManager
        {
        /**
         * Binder of the service: every method transacts on it and asBinder returns it. It is
         * public and not final, so assigning it redirects all later calls.
         */
        public IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        /**
         * Writes the product type, then the id list, then the callback binder, and the service
         * must read them in that order. callback must be null or an IBillingResultCallback.Stub,
         * because it is cast before writing. Any other implementation throws ClassCastException.
         */
        @Override
        public final void querySkuDetails(String skuType, List<String> skuList, IBillingResultCallback callback) throws RemoteException{
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token lets the receiving side check with enforceInterface that the parcel
                // was built for this interface before it reads any argument.
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeString(skuType);
                data.writeStringList(skuList);
                data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                // Flag 0 makes this a two-way call that blocks until the service answers, which is
                // why a reply parcel is passed at all.
                if (!remote.transact(2, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                // Rethrows in the caller an exception that the service wrote into the reply
                // header. With no exception it consumes the header and returns normally.
                reply.readException();
            } finally {
                // Recycling in finally returns both parcels to the pool even when transact or
                // readException throws. Neither parcel may be used after this.
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Writes sku, account id and profile id as three plain strings, then the callback. Because
         * all three are strings, a changed order here would silently reorder them on the service
         * side.
         */
        @Override
        public final void launchBillingFlow(String sku, String accountId, String profileId, IBillingResultCallback callback) throws RemoteException{
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeString(sku);
                data.writeString(accountId);
                data.writeString(profileId);
                data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                if (!remote.transact(3, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Returns the remote binder, so the framework can reach the underlying connection through
         * this proxy.
         */
        @Override
        public final IBinder asBinder() {
            return remote;
        }

        /**
         * Sends only the product type and the callback. The reply is read just for an exception,
         * so any purchase data has to arrive through the callback.
         */
        @Override
        public final void queryPurchases(String skuType, IBillingResultCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeString(skuType);
                data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                if (!remote.transact(4, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Writes the purchase token, then the callback. consumePurchase below writes the same
         * layout and differs only in its transaction code, so the code alone tells the two actions
         * apart.
         */
        @Override
        public final void acknowledgePurchase(String token, IBillingResultCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeString(token);
                data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                if (!remote.transact(5, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public final void consumePurchase(String token, IBillingResultCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeString(token);
                data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                if (!remote.transact(6, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends only the URL string and passes no callback. Success is known only from
         * readException returning without throwing.
         */
        @Override
        public final void setWebHookUrl(String webhookUrl) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeString(webhookUrl);
                if (!remote.transact(7, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends the callback binder alone. unregisterCallback below uses the same layout with its
         * own code.
         */
        @Override
        public final void registerCallback(IBillingResultCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                if (!remote.transact(10, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public final void unregisterCallback(IBillingResultCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                if (!remote.transact(11, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Unlike the other calls, this writes a fixed int after the token and reads an int result
         * from the reply. readException must come first, because the exception header precedes the
         * returned value in the reply.
         */
        @Override
        public final int getPluginVersion() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeInt(117);
                if (!remote.transact(8, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends two strings, label then payload, with no callback. Nothing beyond the exception
         * header is read back.
         */
        @Override
        public final void updateParams(String label, String payload) throws RemoteException{
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeString(label);
                data.writeString(payload);
                if (!remote.transact(9, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Writes params, then key, then the callback binder, all after the token.
         */
        @Override
        public final void sendPaymentRequest(String params, String key, IBillingResultCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeString(params);
                data.writeString(key);
                data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                if (!remote.transact(12, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends only the callback binder. The reply carries no data, so the outcome can only reach
         * the caller through that callback.
         */
        @Override
        public final void requestLogin(IBillingResultCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                if (!remote.transact(13, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Same layout as requestLogin, with only the transaction code differing.
         */
        @Override
        public final void getLoginInfo(IBillingResultCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                if (!remote.transact(14, data, reply, 0)) {
                    // transaction not handled by the remote side
                }
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

        public static final int NO_TRANSACTION = 0;


    }

    /**
     * Requests details for skuList under skuType, handing callback to the service along with them.
     */
    void querySkuDetails(String skuType, List<String> skuList, IBillingResultCallback callback) throws RemoteException;

    /**
     * Starts a purchase of one sku tagged with the caller's account id and profile id.
     */
    void launchBillingFlow(String sku, String accountId, String profileId, IBillingResultCallback callback) throws RemoteException;

        /**
     * 查询订单状态
     */
    void queryPurchases(String skuType, IBillingResultCallback callback) throws RemoteException;

        /**
     * 确认订阅订单
     */
    void acknowledgePurchase(String token, IBillingResultCallback callback) throws RemoteException;

        /**
     * 消费订单
     *
     * @param token    订单token
     */
    void consumePurchase(String token, IBillingResultCallback callback) throws RemoteException;

        /**
     * 设置发货回调地址
     */
    void setWebHookUrl(String webhookUrl) throws RemoteException;

        /**
     * 注册消息监听
     */
    void registerCallback(IBillingResultCallback callback) throws RemoteException;

        /**
     * 解绑消息监听
     */
    void unregisterCallback(IBillingResultCallback callback) throws RemoteException;

        /**
     * 获取插件当前版本
     */
    int getPluginVersion() throws RemoteException;

        /**
         * Passes a label and a payload to the service with no callback.
         */
        void updateParams(String label, String payload) throws RemoteException;

        /**
         * Sends a payment request made of params and key, with callback for the answer.
         */
        void sendPaymentRequest(String params, String key, IBillingResultCallback callback) throws RemoteException;

        /**
     * 请求登录，结果经 callback 返回
     */
    void requestLogin(IBillingResultCallback callback) throws RemoteException;

        /**
     * 获取登录信息，结果经 callback 返回
     */
    void getLoginInfo(IBillingResultCallback callback) throws RemoteException;

}
