/*
 * Stand-in for the Beacon SDK's network adapter base class (Tencent Beacon, not served by any
 * registry): the SDK hands every upload to an adapter, which sends it and answers through the
 * callback.
 */
package com.tencent.beacon.base.net.adapter;

import com.tencent.beacon.base.net.BResponse;
import com.tencent.beacon.base.net.call.Callback;
import com.tencent.beacon.base.net.call.JceRequestEntity;
import com.tencent.beacon.base.net.call.e;

public abstract class AbstractNetAdapter {
    /** Sends a packed event batch; the callback gets the packed reply. */
    public abstract void request(JceRequestEntity entity, Callback<byte[]> callback);

    /** Sends a plain HTTP request. */
    public abstract void request(e entity, Callback<BResponse> callback);
}
