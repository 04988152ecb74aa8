/*
 * Reply envelope carrying result, msg and one order's Detail in data.
 */
package com.jalmetor.hemabusiness.bean;

public class Getorder_detail
{
    private String result;
    private String msg;
    private Detail data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public Detail getData()
    {
        return data;
    }
}
