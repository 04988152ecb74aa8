package com.jalmetor.hemabusiness.bean;

public class Getorder_detail
{
    private String result;
    private Detail data;

    public String getResult()
    {
        return result;
    }

    public Detail getData()
    {
        return data;
    }
}
