/*
 * One price entry of the business-manage list, held as a string.
 */
package com.jalmetor.hemabusiness.bean;

public class Manage
{
    private String business_price;

    public String getBusiness_price()
    {
        return business_price;
    }
}
