/*
 * Static SDK metadata: the version logged at init, the debug switch that enableDebug sets, the
 * packages watched by crash monitoring, and logger setup under the "MEDIATION" tag.
 */
package com.xiaomi.miglobaladsdk;

import android.content.Context;

import com.miui.zeus.logger.MLog;
import com.xiaomi.utils.Version;

import java.util.Arrays;
import java.util.List;

public final class SdkInfo {

  static final Version version = new Version(1, 3, 2, 0);
  public static boolean debugEnabled = false;

  public final static List<String> adPackages = Arrays.asList(
      "com.google.android.gms.ads",
      "com.facebook.ads",
      "com.miui.zeus.columbus.ad",
      "com.xiaomi.miglobaladsdk",
      "com.xiaomi.ad.mediationconfig",
      "com.xiaomi.analytics"
  );

  public static void initLogger(Context context) {
    MLog.init(context, "MEDIATION");
  }
}
