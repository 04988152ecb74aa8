/*
 * Reply envelope whose data is a list of Message entries, alongside the result code and msg text.
 */
package com.jalmetor.hemabusiness.bean;

import java.util.List;

public class GetMessage
{
    private String result;
    private String msg;
    private List<Message> data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public List<Message> getData()
    {
        return data;
    }
}
