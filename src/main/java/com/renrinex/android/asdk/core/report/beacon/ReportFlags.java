package com.renrinex.android.asdk.core.report.beacon;

public final class ReportFlags {
  public boolean debug;
  
  public boolean enabled;
  
  public boolean sampled;
  
  public String tag;
  
  /**
   * All flags start false and tag starts null until set.
   */
  public ReportFlags() {}
  
  /**
   * Each setter returns the value it stored, so a call can be used directly as a condition.
   */
  public static boolean setDebug(ReportFlags paramReportFlags, boolean paramBoolean)
  {
    paramReportFlags.debug = paramBoolean;
    return paramBoolean;
  }
  
  public static boolean setEnabled(ReportFlags paramReportFlags, boolean paramBoolean)
  {
    paramReportFlags.enabled = paramBoolean;
    return paramBoolean;
  }
  
  public static boolean setSampled(ReportFlags paramReportFlags, boolean paramBoolean)
  {
    paramReportFlags.sampled = paramBoolean;
    return paramBoolean;
  }
}
