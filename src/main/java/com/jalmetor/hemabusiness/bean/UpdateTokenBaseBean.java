package com.jalmetor.hemabusiness.bean;

public class UpdateTokenBaseBean
{
    private String result;
    private String msg;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }
}
