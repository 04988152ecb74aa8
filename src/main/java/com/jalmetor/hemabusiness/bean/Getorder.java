/*
 * Reply envelope whose data is a Getorderlist, which holds the business status and the list of
 * orders.
 */
package com.jalmetor.hemabusiness.bean;

public class Getorder
{
    private String result;
    private String msg;
    private Getorderlist data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public Getorderlist getData()
    {
        return data;
    }
}
