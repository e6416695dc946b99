/*
 * Stand-in for the X5/TBS MediaAccessPermissionsCallback (Tencent TBS SDK, not served by any
 * registry). Callers here only pass it along, so no members are declared.
 */
package com.tencent.smtt.export.external.interfaces;

public interface MediaAccessPermissionsCallback {
}
