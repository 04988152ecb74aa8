/*
 * One message entry with title, content and time, all strings; the time is not parsed here, so its
 * format is whatever the reply sends.
 */
package com.jalmetor.hemabusiness.bean;

public class Message
{
    private String information_title;
    private String information_content;
    private String information_time;

    public String getInformation_title()
    {
        return information_title;
    }

    public String getInformation_content()
    {
        return information_content;
    }

    public String getInformation_time()
    {
        return information_time;
    }
}
