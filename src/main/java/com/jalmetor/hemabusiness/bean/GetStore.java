/*
 * Reply envelope carrying result, msg and one Store object in data.
 */
package com.jalmetor.hemabusiness.bean;

public class GetStore
{
    private String result;
    private String msg;
    private Store data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public Store getData()
    {
        return data;
    }
}
