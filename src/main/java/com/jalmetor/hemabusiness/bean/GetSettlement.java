/*
 * Reply envelope with result, msg and a Settlement object holding the unsettled price as a string.
 */
package com.jalmetor.hemabusiness.bean;

public class GetSettlement
{
    private String result;
    private String msg;
    private Settlement data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public Settlement getData()
    {
        return data;
    }
}
