/*
 * Reply envelope whose data is a list of SettlementRecord items, unlike GetSettlement, which holds
 * a single Settlement object.
 */
package com.jalmetor.hemabusiness.bean;

import java.util.List;

public class GetSettlementtwo
{
    private String result;
    private String msg;
    private List<SettlementRecord> data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public List<SettlementRecord> getData()
    {
        return data;
    }
}
