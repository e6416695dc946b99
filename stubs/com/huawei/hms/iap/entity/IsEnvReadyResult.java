/*
 * Stand-in for HMS IAP's environment check result (Huawei HMS, not served by any registry).
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private final int returnCode;
    private final String country;

    public IsEnvReadyResult(int returnCode, String country) {
        this.returnCode = returnCode;
        this.country = country;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getCountry() {
        return country;
    }
}
