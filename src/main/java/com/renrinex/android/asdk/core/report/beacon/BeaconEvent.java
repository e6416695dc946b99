/*
 * One beacon event: a key, a raw parameter map, and flags that start as reportable and not
 * immediate.
 */
package com.renrinex.android.asdk.core.report.beacon;

import java.util.HashMap;

public final class BeaconEvent {
  public boolean immediate;
  public String key;
  public HashMap params;
  public boolean reportable;
  
  public BeaconEvent(String key)
  {
    this.params = new HashMap();
    this.reportable = true;
    this.immediate = false;
    this.key = key;
  }
}
