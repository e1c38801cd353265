/*
 * A single shared instance offers three entry points that tag the data with the mediation's name
 * and pass it to report. report logs every call and forwards revenue to AdsRevenueHelper only when
 * canReport is true, the revenue is not marked invalid and the amount is above zero.
 * PurchaseReportData takes its four required values in the constructor, and the caller fills the
 * rest through setters before reporting. Of the optional fields, report reads only jhAdzCode,
 * precisionTypeStr and invalidRevenue; the others show up only in the toString log line.
 */
package com.jh.utils;

import com.jh.adquality.AdQualityReportContext;

import app.route.AdsRevenueHelper;

/**
 * Ad revenue ("app purchase") reports of the mediations: each shown impression's revenue with
 * what is known of its slot, sent to the maker's back end (logged here); a reportable one also
 * goes to attribution and analytics as ad revenue (AdsRevenueHelper).
 */
public class MaxReportManager {
    private static MaxReportManager instance;

    public static synchronized MaxReportManager getInstance() {
        if (instance == null) {
            instance = new MaxReportManager();
        }
        return instance;
    }

    /** A MAX impression; canReport false (price filter, or no display) keeps it out. */
    public void reportMaxAppPurchase(PurchaseReportData data, boolean canReport) {
        // Only the MAX path lets the caller block a report; LevelPlay and Pangle are gated only by
        // the invalid flag and the amount.
        report("max", data, canReport);
    }

    /** A LevelPlay impression. */
    public void reportIrsAppPurchase(PurchaseReportData data) {
        report("levelplay", data, true);
    }

    /** A Pangle impression. */
    public void reportPangleAppPurchase(PurchaseReportData data) {
        report("pangle", data, true);
    }

    private void report(String mediation, PurchaseReportData data, boolean canReport) {
        // The log is written before the gate, so reports that get dropped also appear in debug
        // output.
        LogUtil.LogDByDebug("AppPurchase " + mediation + " report " + canReport + " " + data);
        // revenue without a display of the ad (invalid) is not the app's revenue
        if (canReport && !data.invalidRevenue && data.revenue > 0) {
            // Revenue is narrowed to float, and jhAdzCode takes the place of adzCode when it is
            // set.
            AdsRevenueHelper.getInstance().reportAdsRevenue((float) data.revenue, data.platId,
                    data.jhAdzCode != null ? data.jhAdzCode : data.adzCode, data.network, precision(data.precisionTypeStr));
        }
    }

    /** 1 exact (or bid), 2 estimated, 3 set by the publisher, 0 unknown. */
    private static int precision(String precision) {
        // Matching ignores case, and null matches nothing, so it falls through to 0; for example
        // "Exact" and "bid" both give 1.
        if ("exact".equalsIgnoreCase(precision) || "BID".equalsIgnoreCase(precision)) {
            return 1;
        } else if ("estimated".equalsIgnoreCase(precision)) {
            return 2;
        } else if ("publisher_defined".equalsIgnoreCase(precision)) {
            return 3;
        }
        return 0;
    }

    public static class PurchaseReportData {
        /**
         * These four are final and set only by the constructor; the other fields are
         * package-private and keep their defaults (null, 0 or false) until a setter runs.
         */
        final double revenue;
        final int platId;
        final String adzCode, network;
        String precisionTypeStr, setId, flowGroupId, rotaId, creativeIdSdk, creativeIdPrimary, creativeId, jhAdzCode;
        double secondPriceMax, secondPriceBackup;
        boolean invalidRevenue;
        /**
         * Stays -1 until setShowType is called.
         */
        int showType = -1;
        /**
         * When null, the quality part is left out of toString.
         */
        AdQualityReportContext adQuality;

        public PurchaseReportData(double revenue, int platId, String adzCode, String network) {
            this.revenue = revenue;
            this.platId = platId;
            this.adzCode = adzCode;
            this.network = network;
        }

        public void setPrecisionTypeStr(String precisionTypeStr) {
            this.precisionTypeStr = precisionTypeStr;
        }

        public void setRotaMessage(String setId, String flowGroupId, String rotaId) {
            this.setId = setId;
            this.flowGroupId = flowGroupId;
            this.rotaId = rotaId;
        }

        public void setSecond_price_max(double price) {
            secondPriceMax = price;
        }

        public void setSecond_price_backup(double price) {
            secondPriceBackup = price;
        }

        public void setCreativeIdSdk(String creativeIdSdk) {
            this.creativeIdSdk = creativeIdSdk;
        }

        public void setCreativeIdPrimary(String creativeIdPrimary) {
            this.creativeIdPrimary = creativeIdPrimary;
        }

        public void setCreativeId(String creativeId) {
            this.creativeId = creativeId;
        }

        public void setInvalidRevenue(boolean invalidRevenue) {
            this.invalidRevenue = invalidRevenue;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        public void setJhAdzCode(String jhAdzCode) {
            this.jhAdzCode = jhAdzCode;
        }

        public void setAdQualityReportContext(AdQualityReportContext adQuality) {
            this.adQuality = adQuality;
        }

        @Override
        public String toString() {
            return "revenue " + revenue + " plat " + platId + " adz " + adzCode + " network " + network + " precision " + precisionTypeStr
                    + " set " + setId + " flow " + flowGroupId + " rota " + rotaId + " second " + secondPriceMax + "/" + secondPriceBackup
                    + " creative " + creativeId + "/" + creativeIdSdk + "/" + creativeIdPrimary + " invalid " + invalidRevenue
                    + " showType " + showType + " jhAdz " + jhAdzCode
                    + (adQuality == null ? "" : " quality " + adQuality.showWeight + " highest " + adQuality.highestValue + "@" + adQuality.highestPlatform);
        }
    }
}
