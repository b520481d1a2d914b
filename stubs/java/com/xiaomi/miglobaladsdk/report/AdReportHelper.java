// Stand-in for com.xiaomi.miglobaladsdk.report.AdReportHelper from Xiaomi's ad SDK (MiGlobalAdSdk),
// which no public Maven repository serves. Reports nothing.
package com.xiaomi.miglobaladsdk.report;

public class AdReportHelper {

    public static void reportPV(String placementId) {
    }
}
