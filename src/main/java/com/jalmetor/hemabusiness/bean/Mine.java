/*
 * Business image string and business name, forming the data of GetMine.
 */
package com.jalmetor.hemabusiness.bean;

public class Mine
{
    private String business_image;
    private String business_name;

    public String getBusiness_image()
    {
        return business_image;
    }

    public String getBusiness_name()
    {
        return business_name;
    }
}
