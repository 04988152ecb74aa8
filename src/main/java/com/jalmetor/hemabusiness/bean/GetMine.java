/*
 * Reply envelope carrying result, msg and a Mine object with the business image and name.
 */
package com.jalmetor.hemabusiness.bean;

public class GetMine
{
    private String result;
    private String msg;
    private Mine data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public Mine getData()
    {
        return data;
    }
}
