/*
 * Declares reporting ad revenue with its source and precision, and reporting ad plus pay revenue.
 */
package com.common.route.report;

public interface ReportAppPurchaseProvider {
    void init();

    void reportAdsRevenue(float value, int adFrom, String pid, String plat, int precision);

    void reportAdsAndPayRevenue(float value);
}
