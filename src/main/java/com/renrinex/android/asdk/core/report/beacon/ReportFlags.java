/*
 * Holds four public report settings; each of the three static setters writes one flag on the given
 * instance and returns the written value, so it can be used in expressions.
 */
package com.renrinex.android.asdk.core.report.beacon;

public final class ReportFlags {
  public boolean debug;
  
  public boolean enabled;
  
  public boolean sampled;
  
  public String tag;
  
  public ReportFlags() {}
  
  public static boolean setDebug(ReportFlags flags, boolean value)
  {
    flags.debug = value;
    return value;
  }
  
  public static boolean setEnabled(ReportFlags flags, boolean value)
  {
    flags.enabled = value;
    return value;
  }
  
  public static boolean setSampled(ReportFlags flags, boolean value)
  {
    flags.sampled = value;
    return value;
  }
}
