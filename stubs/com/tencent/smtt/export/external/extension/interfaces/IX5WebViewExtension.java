/*
 * Stand-in for the X5/TBS IX5WebViewExtension (Tencent TBS SDK, not served by any registry): the
 * extension view handle passed to extension callbacks; this stand-in declares none of its members.
 */
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
}
