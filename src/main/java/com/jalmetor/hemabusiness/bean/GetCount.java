/*
 * Reply envelope of result code, msg text and a Count object in data.
 */
package com.jalmetor.hemabusiness.bean;

public class GetCount
{
    private String result;
    private String msg;
    private Count data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public Count getData()
    {
        return data;
    }
}
