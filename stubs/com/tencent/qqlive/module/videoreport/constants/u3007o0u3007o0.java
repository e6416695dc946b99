/*
 * Stand-in for DaTong's InitMode under its obfuscated name (kept as its callers
 * spell it): which parts of the SDK startWithComponent starts.
 * (Tencent's videoreport SDK: this package has no file in the project, and no registry serves it.)
 */
package com.tencent.qqlive.module.videoreport.constants;

public enum u3007o0u3007o0 {
    INIT_ALL
}
