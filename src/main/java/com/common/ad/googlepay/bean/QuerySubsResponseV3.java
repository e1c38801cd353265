/*
 * Describes the JSON body returned by the v3 subscription query: the result wrapper inherited from
 * NetResultBean plus a data object that holds one order entry per subscription. Each entry exposes
 * the raw period-end timestamp and also a formatted form of it. The Keep annotations stop code
 * shrinking from removing or renaming these classes, whose field names must match the JSON keys
 * for reflective mapping.
 */
package com.common.ad.googlepay.bean;

import androidx.annotation.Keep;

import com.common.ad.googlepay.NetResultBean;
import com.common.common.utils.NumberUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 订阅查询响应体
 */
@Keep
public class QuerySubsResponseV3 extends NetResultBean implements Serializable {

    /**
     * Null when the response has no data object, so callers must check it before reading the order
     * list.
     */
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    @Keep
    public static class DataDTO {
        private List<PayOrderDtoListDTO> payOrderDtoList;

        public List<PayOrderDtoListDTO> getPayOrderDtoList() {
            return payOrderDtoList;
        }

        public void setPayOrderDtoList(List<PayOrderDtoListDTO> payOrderDtoList) {
            this.payOrderDtoList = payOrderDtoList;
        }

        @Keep
        public static class PayOrderDtoListDTO {
            private String amount;
            private String currency;
            /**
             * deviceId, prodId, purchaseToken and endTimeOfPeriod have no setters, so they get
             * values only when the response is mapped onto these fields.
             */
            private String deviceId;

            /**
             * Epoch milliseconds; it stays 0 if the key is absent from the response.
             */
            private long endTimeOfPeriod;

            private String orderNo;
            private String prodId;
            private String purchaseToken;
            private String userId;
            /**
             * Int flag read as-is from the response; 0 when the key is absent.
             */
            private int isExpired;

            public String getAmount() {
                return amount;
            }

            public String getCurrency() {
                return currency;
            }

            public String getDeviceId() {
                return deviceId;
            }

            /**
             * Formats the stored milliseconds through the shared NumberUtils formatter; a missing
             * value of 0 formats as the epoch start rather than failing.
             */
            public String getEndTimeOfPeriod() {
                return NumberUtils.DateFormatter.format(new Date(endTimeOfPeriod));
            }

            /**
             * Raw milliseconds for time comparisons, so callers need not parse the formatted text.
             */
            public long getEndTimeOfPeriodMillis() {
                return endTimeOfPeriod;
            }

            public int getIsExpired() {
                return isExpired;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public String getProdId() {
                return prodId;
            }

            public String getPurchaseToken() {
                return purchaseToken;
            }

            public String getUserId() {
                return userId;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public void setCurrency(String currency) {
                this.currency = currency;
            }

            public void setIsExpired(int isExpired) {
                this.isExpired = isExpired;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            @Override
            public String toString() {
                return "PayOrderDtoListDTO{" +
                        "amount='" + amount + '\'' +
                        ", currency='" + currency + '\'' +
                        ", deviceId='" + deviceId + '\'' +
                        ", endTimeOfPeriod=" + endTimeOfPeriod +
                        ", orderNo='" + orderNo + '\'' +
                        ", prodId='" + prodId + '\'' +
                        ", userId='" + userId + '\'' +
                        ", purchaseToken='" + purchaseToken + '\'' +
                        ", isExpired=" + isExpired +
                        '}';
            }
        }
    }
}
