/*
 * Login reply envelope: result, msg and the User object in data.
 */
package com.jalmetor.hemabusiness.bean;

public class LoginBean
{
    private String result;
    private String msg;
    private User data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public User getData()
    {
        return data;
    }
}
