/*
 * Response holder with result and msg status strings and a data string, read only through getters.
 */
package com.jalmetor.hemabusiness.bean;

/**
 * 帮助页面,data为页面地址
 */
public class GetHelp
{
    private String result;
    private String msg;
    private String data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public String getData()
    {
        return data;
    }
}
