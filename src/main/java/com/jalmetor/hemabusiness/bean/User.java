/*
 * Read-only holder of a parent id string and a child id string, each exposed by a getter.
 */
package com.jalmetor.hemabusiness.bean;

/**
 * 个人列表实体类
 */
public class User {
     private String business_id;//父id
    private  String business_child_id;//子id

    public String getBusiness_id() {
        return business_id;
    }

    public String getBusiness_child_id() {
        return business_child_id;
    }
}
