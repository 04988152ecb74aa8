package com.jalmetor.hemabusiness.bean;

/**
 * 只有result和msg的返回,同GetBaseBean
 */
public class LogoutBaseBean extends GetBaseBean
{
}
