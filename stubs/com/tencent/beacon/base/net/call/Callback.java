/*
 * Stand-in for the Beacon SDK's network callback (Tencent Beacon, not served by any registry).
 */
package com.tencent.beacon.base.net.call;

import com.tencent.beacon.base.net.d;

public interface Callback<T> {
    void onResponse(T response);

    void onFailure(d failure);
}
