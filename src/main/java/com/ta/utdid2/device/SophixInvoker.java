package com.ta.utdid2.device;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class SophixInvoker {
  private static final String TAG = "SophixInvoker";

  // Reports hotfix SDK activation with its version to the Alibaba Cloud analytics service.
  public static void invokeAlicloudReport(Application context) {
    Map<String, Object> extInfo = new HashMap<>();
    // The map key is the enum constant's toString() text; the version is a fixed literal that must
    // be edited by hand when the SDK changes.
    extInfo.put(com.alibaba.a.a.a.a_2.b.AMS_EXTINFO_KEY_VERSION.toString(), "3.2.3");
    com.alibaba.a.a.a.a_2.a(context, com.alibaba.a.a.a.a_2.c.AMS_HOTFIX, extInfo);
    com.taobao.sophix.e.d.a("SophixInvoker", "device is active.");
  }
}
