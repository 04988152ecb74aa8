/*
 * Reply envelope for the business-manage call; data holds the price list and image strings as a
 * Business_manage.
 */
package com.jalmetor.hemabusiness.bean;

public class Getbusiness_manage
{
    private String result;
    private String msg;
    private Business_manage data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public Business_manage getData()
    {
        return data;
    }
}
