package com.weltaria.pay;

/**
 * The pay server's answer to a new order.
 */
public class DBTPayNewOrderOut {
    private String orderNo;

    public DBTPayNewOrderOut(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
