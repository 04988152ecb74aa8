/*
 * Three counts held as strings, forming GetCount's data; callers parse them before any arithmetic.
 */
package com.jalmetor.hemabusiness.bean;

public class Count
{
    private String order_count;
    private String order_money_count;
    private String settlement_count;

    public String getOrder_count()
    {
        return order_count;
    }

    public String getOrder_money_count()
    {
        return order_money_count;
    }

    public String getSettlement_count()
    {
        return settlement_count;
    }
}
