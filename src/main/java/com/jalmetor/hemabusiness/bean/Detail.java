/*
 * Fields of a single order inside Getorder_detail, with every value a string, including times,
 * status and payment type, so display code formats or maps them itself.
 */
package com.jalmetor.hemabusiness.bean;

public class Detail
{
    /**
     * Field names must match the reply's JSON keys for Gson's default mapping to fill them.
     */
    private String order_number;
    private String order_status;
    private String clean_type;
    private String order_mark;
    private String order_creat_time;
    private String clean_time;
    private String lianxidianhua;
    private String order_pay_type;

    public String getOrder_pay_type()
    {
        return order_pay_type;
    }

    public String getClean_type()
    {
        return clean_type;
    }

    public String getOrder_status()
    {
        return order_status;
    }

    public String getOrder_number()
    {
        return order_number;
    }

    public String getOrder_creat_time()
    {
        return order_creat_time;
    }

    public String getClean_time()
    {
        return clean_time;
    }

    public String getOrder_mark()
    {
        return order_mark;
    }

    public String getLianxidianhua()
    {
        return lianxidianhua;
    }
}
