/*
 * Stand-in for the X5/TBS IX5WebViewBase (Tencent TBS SDK, not served by any registry): only its
 * hit-test result type is used here.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebViewBase {
    class HitTestResult {
        private final int type;
        private final String data;

        public HitTestResult(int type, String data) {
            this.type = type;
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public String getData() {
            return data;
        }
    }
}
