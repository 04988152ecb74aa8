/*
 * Data part of the order-list reply: the business status string next to the list of Orderlist
 * rows.
 */
package com.jalmetor.hemabusiness.bean;

import java.util.List;

public class Getorderlist
{
    private String business_status;
    private List<Orderlist> order_list;

    public List<Orderlist> getOrder_list()
    {
        return order_list;
    }

    public String getBusiness_status()
    {
        return business_status;
    }
}
