/*
 * Data part of the business-manage reply: a list of price entries and a list of image strings.
 */
package com.jalmetor.hemabusiness.bean;

import java.util.List;

public class Business_manage
{
    private List<Manage> business_price;
    private List<String> business_images;

    public List<Manage> getBusiness_price()
    {
        return business_price;
    }

    public List<String> getBusiness_images()
    {
        return business_images;
    }
}
