/*
 * Wraps native version and service calls: startService keeps the native handle, which
 * getServicePort later passes back to native code.
 */
package com.norrovex.scloud;

import app.splayer.upgrade.util.SceLogger;

public class SPlayerAgent {

  // Native handle of the started service; zero until startService succeeds.
  public long serviceHandle;

  public String getVersionName() {
    return this.nGetVersionName();
  }

  public long getVersionCode() {
    return this.nGetVersionCode();
  }

  /**
   * Returns the same native version name as getVersionName.
   */
  public String getVersionLabel() {
    return this.nGetVersionName();
  }

  public long getServicePort() {
    try {
      long handle = this.serviceHandle;
      // A handle of zero or below, as before any start, skips the native call and yields 0.
      if (handle > 0L) {
        return this.nGetServicePort(handle);
      }

    } catch (Exception e) {
      SceLogger.error("[SceAgent.getServicePort] exception: " + e.toString());
    } catch (Error e) {
      SceLogger.error("[SceAgent.getServicePort] error: " + e.toString());
    }

    return 0L;
  }

  public long startService(String upgradePath) {
    this.serviceHandle = this.nStartService(upgradePath);
    return this.serviceHandle;
  }

  public final native String nGetVersionName();
  public final native long nGetVersionCode();

  public final native long nStartService(String path);
  public final native long nGetServicePort(long serviceHandle);
}
