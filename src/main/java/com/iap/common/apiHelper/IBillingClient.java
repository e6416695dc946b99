package com.iap.common.apiHelper;

/**
 * Base type of the public billing client.
 */
public abstract class IBillingClient {
}
