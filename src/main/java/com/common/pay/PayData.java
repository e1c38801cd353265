package com.common.pay;

/**
 * One local order record. status: 0 ordered, 1 paying, 2 paid, 3 failed; serverStatus: 0 not
 * verified, 1 verified.
 */
public class PayData {
    public String orderId;
    public String productId;
    /** Sent with the Play purchase as its obfuscated account id; it is the order id. */
    public String orderSign;
    public String platOrderNo;
    public String token;
    public int status;
    public int serverStatus;

    @Override
    public String toString() {
        return "PayData{orderId='" + orderId + "', productId='" + productId + "', platOrderNo='" + platOrderNo
                + "', status=" + status + ", serverStatus=" + serverStatus + '}';
    }
}
