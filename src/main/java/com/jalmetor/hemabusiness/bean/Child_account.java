/*
 * ZiNumActivity enables its account field when this value is empty.
 */
package com.jalmetor.hemabusiness.bean;

public class Child_account
{
    private String child_account;

    public String getChild_account()
    {
        return child_account;
    }
}
