/*
 * Data of GetSettlement: the unsettled price, held as a string.
 */
package com.jalmetor.hemabusiness.bean;

public class Settlement
{
    private String no_settlement_price;

    public String getNo_settlement_price()
    {
        return no_settlement_price;
    }
}
