/*
 * Reply envelope read by ZiNumActivity: result "1" means success, and data carries the current
 * child account.
 */
package com.jalmetor.hemabusiness.bean;

public class Getchildaccount
{
    private String result;
    private String msg;
    private Child_account data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public Child_account getData()
    {
        return data;
    }
}
