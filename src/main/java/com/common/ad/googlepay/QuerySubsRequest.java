/*
 * Request body that the caller fills through setters; the outer class has no getters. The app and
 * device fields describe where the query comes from, and spList names the subscriptions to look
 * up. Every field stays null until it is set.
 */
package com.common.ad.googlepay;

import java.util.List;

/**
 * The older subscription status query: the app, the device and the subscriptions to look up.
 */
public class QuerySubsRequest {
    private String pkg;
    /**
     * spList holds one QueryItem per subscription; the setter stores the caller's list itself, not
     * a copy.
     */
    private List<QueryItem> spList;
    private String appId;
    private String gameId;
    private String appVer;
    private String chnl;
    private String model;
    private String osVer;
    private String deviceId;
    private String instVer;
    private String dbtId;

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setSpList(List<QueryItem> spList) {
        this.spList = spList;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInstVer(String instVer) {
        this.instVer = instVer;
    }

    public void setDbtId(String dbtId) {
        this.dbtId = dbtId;
    }

    /** One subscription: Play's purchase token and the subscription's product id. */
    public static class QueryItem {
        /**
         * QueryItem fields are set only in the constructor and exposed only through getters, so an
         * item never changes after it is built.
         */
        private String purchaseToken;
        private String subscriptionId;

        /**
         * Both values are taken as given; this constructor does not check either of them for null.
         */
        public QueryItem(String purchaseToken, String subscriptionId) {
            this.purchaseToken = purchaseToken;
            this.subscriptionId = subscriptionId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public String getSubscriptionId() {
            return subscriptionId;
        }
    }
}
