/*
 * Stand-in for the X5/TBS JsResult (Tencent TBS SDK, not served by any registry): the answer handle
 * of a page dialog. Callers here only pass it along, so no members are declared.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
}
