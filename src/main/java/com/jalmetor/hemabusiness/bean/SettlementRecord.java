/*
 * One settled-payment entry, holding the amount and its time as strings, read only through
 * getters.
 */
package com.jalmetor.hemabusiness.bean;

/**
 * 已结款记录
 */
public class SettlementRecord {

    private String settlement_price;//已结款
    private String settlement_time;//已结款的时间
    public String getSettlement_price() {
        return settlement_price;
    }
    public String getSettlement_time() {
        return settlement_time;
    }

}
