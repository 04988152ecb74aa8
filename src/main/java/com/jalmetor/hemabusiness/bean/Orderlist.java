/*
 * One row of the order list, with all values as strings. The only setter is for
 * appointment_status, so code can change that one value on a loaded row, while every other field
 * stays as the reply sent it.
 */
package com.jalmetor.hemabusiness.bean;

public class Orderlist 
{
    private String order_number;//订单编号
    private String order_creat_time;//下单时间
    private String order_price;//价格
    private String clean_type;//服务类型
    private String appointment_status;//预约状态
    private String appointment_id;
    private String order_id;
    private String is_read_business_id;
    private String is_read_business_child_id;

    public String getOrder_number()
    {
        return order_number;
    }

    public String getOrder_creat_time()
    {
        return order_creat_time;
    }

    public String getOrder_price()
    {
        return order_price;
    }

    public String getClean_type()
    {
        return clean_type;
    }

    public String getAppointment_status()
    {
        return appointment_status;
    }

    /**
     * Changes only this in-memory row; the method sends nothing to the server.
     */
    public void setAppointment_status(String appointment_status)
    {
        this.appointment_status = appointment_status;
    }

    public String getAppointment_id()
    {
        return appointment_id;
    }

    public String getOrder_id()
    {
        return order_id;
    }

    public String getIs_read_business_id()
    {
        return is_read_business_id;
    }

    public String getIs_read_business_child_id()
    {
        return is_read_business_child_id;
    }
}
