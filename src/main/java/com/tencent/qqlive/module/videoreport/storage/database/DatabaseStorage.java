/*
 * Declares an empty final class with no fields or methods.
 */
package com.tencent.qqlive.module.videoreport.storage.database;

public final class DatabaseStorage {
}
