package com.dallevex.security.hydeviceid;

import com.google.gson.JsonObject;

public final class ReportConfig {
    /**
     * Public and non-final, so getInstance recreates it if it is cleared.
     */
    public static ReportConfig instance = new ReportConfig();
    public static final ReportCode code10000 = new ReportCode(10000);
    public static final ReportCode code10100 = new ReportCode(10100);
    public static final ReportCode code10301 = new ReportCode(10301);
    public static final ReportCode code10302 = new ReportCode(10302);
    public static JsonObject properties = new JsonObject();

    public static ReportConfig getInstance() {
        if (instance == null) {
            instance = new ReportConfig();
        }
        return instance;
    }

    /**
     * Writes into the static properties object shared by all instances. Reusing a key overwrites
     * the earlier code.
     */
    public final void putCode(String key, ReportCode code) {
        properties.addProperty(key, code.code);
    }

    public static final class ReportCode {
        public final int code;

        public ReportCode(int code) {
            this.code = code;
        }
    }
}
