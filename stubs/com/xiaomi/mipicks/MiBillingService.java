/*
 * Stand-in for the store app's billing service: the service the embedded billing client binds with
 * action com.xiaomi.global.payment.BIND_SERVICE in package com.xiaomi.mipicks. onBind hands out an
 * IBillingManager Stub that reads each call by its transaction code (the Proxy's wire format:
 * 2 querySkuDetails ... 14 getLoginInfo) and answers through the call's IBillingResultCallback
 * binder, code 1 onResponse(String) or code 2 onResult(int, String), as a service in another
 * process would. State (catalogue, purchases, account, config) is MiBillingStandIn's.
 */
package com.xiaomi.mipicks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.billingclient.IBillingManager;
import com.xiaomi.billingclient.IBillingResultCallback;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

public class MiBillingService extends Service {

    static final String DESCRIPTOR = "com.xiaomi.billingclient.IBillingManager";
    static final String CALLBACK_DESCRIPTOR = "com.xiaomi.billingclient.IBillingResultCallback";
    static final String LOAD_CONFIG = "sdk/v1/loadConfig";

    /** Billing response codes the store answers with. */
    static final int ITEM_UNAVAILABLE = 4;
    static final int DEVELOPER_ERROR = 5;
    static final int ERROR = 6;
    static final int ITEM_NOT_OWNED = 8;
    static final int NOT_SIGNED_IN = 11;

    private final BillingManager binder = new BillingManager();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static final class BillingManager extends IBillingManager.Stub {

        private final Set<IBinder> callbacks = new CopyOnWriteArraySet<>();

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 2 || code > 14) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 2: {
                    String skuType = data.readString();
                    List<String> skus = data.createStringArrayList();
                    querySkuDetails(skuType, skus, callback(data.readStrongBinder()));
                    break;
                }
                case 3: {
                    String sku = data.readString();
                    String accountId = data.readString();
                    String profileId = data.readString();
                    launchBillingFlow(sku, accountId, profileId, callback(data.readStrongBinder()));
                    break;
                }
                case 4: {
                    String skuType = data.readString();
                    queryPurchases(skuType, callback(data.readStrongBinder()));
                    break;
                }
                case 5: {
                    String token = data.readString();
                    acknowledgePurchase(token, callback(data.readStrongBinder()));
                    break;
                }
                case 6: {
                    String token = data.readString();
                    consumePurchase(token, callback(data.readStrongBinder()));
                    break;
                }
                case 7:
                    setWebHookUrl(data.readString());
                    break;
                case 8:
                    Log.d("MiBillingService", "client sdk version " + data.readInt());
                    reply.writeNoException();
                    reply.writeInt(getPluginVersion());
                    return true;
                case 9: {
                    String label = data.readString();
                    updateParams(label, data.readString());
                    break;
                }
                case 10:
                    callbacks.add(data.readStrongBinder());
                    break;
                case 11:
                    callbacks.remove(data.readStrongBinder());
                    break;
                case 12: {
                    String params = data.readString();
                    String key = data.readString();
                    sendPaymentRequest(params, key, callback(data.readStrongBinder()));
                    break;
                }
                case 13:
                    requestLogin(callback(data.readStrongBinder()));
                    break;
                default:
                    getLoginInfo(callback(data.readStrongBinder()));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        @Override
        public void querySkuDetails(String skuType, List<String> skuList, IBillingResultCallback callback) throws RemoteException {
            try {
                callback.onResponse(MiBillingStandIn.skuDetails(skuType, skuList));
            } catch (JSONException e) {
                callback.onResult(ERROR, e.getMessage());
            }
        }

        /** Before plugin 113 the client asks the service for the payment screen's order. */
        @Override
        public void launchBillingFlow(String sku, String accountId, String profileId, IBillingResultCallback callback) throws RemoteException {
            if (!MiBillingStandIn.onSale(sku)) {
                callback.onResult(ITEM_UNAVAILABLE, "Item is not available for purchase: " + sku);
                return;
            }
            try {
                callback.onResponse(MiBillingStandIn.payInfo(sku, accountId, profileId));
            } catch (JSONException e) {
                callback.onResult(ERROR, e.getMessage());
            }
        }

        @Override
        public void queryPurchases(String skuType, IBillingResultCallback callback) throws RemoteException {
            try {
                callback.onResponse(MiBillingStandIn.purchases(skuType));
            } catch (JSONException e) {
                callback.onResult(ERROR, e.getMessage());
            }
        }

        @Override
        public void acknowledgePurchase(String token, IBillingResultCallback callback) throws RemoteException {
            try {
                if (MiBillingStandIn.acknowledge(token)) {
                    callback.onResponse("{}");
                } else {
                    callback.onResult(ITEM_NOT_OWNED, "Purchase not found: " + token);
                }
            } catch (JSONException e) {
                callback.onResult(ERROR, e.getMessage());
            }
        }

        @Override
        public void consumePurchase(String token, IBillingResultCallback callback) throws RemoteException {
            if (MiBillingStandIn.consume(token)) {
                callback.onResponse("{}");
            } else {
                callback.onResult(ITEM_NOT_OWNED, "Purchase not found: " + token);
            }
        }

        @Override
        public void setWebHookUrl(String webhookUrl) {
            MiBillingStandIn.setWebHookUrl(webhookUrl);
        }

        @Override
        public void registerCallback(IBillingResultCallback callback) {
            callbacks.add(callback.asBinder());
        }

        @Override
        public void unregisterCallback(IBillingResultCallback callback) {
            callbacks.remove(callback.asBinder());
        }

        @Override
        public int getPluginVersion() {
            return MiBillingStandIn.PLUGIN_VERSION;
        }

        /** Client telemetry; the store app only logs it. */
        @Override
        public void updateParams(String label, String payload) {
            Log.d("MiBillingService", label + " " + payload);
        }

        @Override
        public void sendPaymentRequest(String params, String key, IBillingResultCallback callback) throws RemoteException {
            if (LOAD_CONFIG.equals(key)) {
                callback.onResponse(MiBillingStandIn.getConfig());
            } else {
                callback.onResult(DEVELOPER_ERROR, "Unknown request " + key);
            }
        }

        @Override
        public void requestLogin(IBillingResultCallback callback) throws RemoteException {
            try {
                callback.onResponse(MiBillingStandIn.login());
            } catch (JSONException e) {
                callback.onResult(ERROR, e.getMessage());
            }
        }

        @Override
        public void getLoginInfo(IBillingResultCallback callback) throws RemoteException {
            try {
                String account = MiBillingStandIn.loginInfo();
                if (account == null) {
                    callback.onResult(NOT_SIGNED_IN, "Not signed in");
                } else {
                    callback.onResponse(account);
                }
            } catch (JSONException e) {
                callback.onResult(ERROR, e.getMessage());
            }
        }
    }

    /** The client's callback as seen from another process: calls go out through its binder. */
    static IBillingResultCallback callback(IBinder binder) {
        return new IBillingResultCallback() {
            @Override
            public void onResult(int responseCode, String debugMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
                    data.writeInt(responseCode);
                    data.writeString(debugMessage);
                    send(2, data);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onResponse(String responseContent) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
                    data.writeString(responseContent);
                    send(1, data);
                } finally {
                    data.recycle();
                }
            }

            private void send(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    binder.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
