package com.jalmetor.hemabusiness.bean;

import java.util.List;

public class GetSettlementtwo
{
    private String result;
    private String msg;
    private List<Yiyi> data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public List<Yiyi> getData()
    {
        return data;
    }
}
