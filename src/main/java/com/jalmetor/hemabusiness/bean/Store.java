/*
 * Read-only holder of a store's location and introduction strings, each exposed through a getter.
 */
package com.jalmetor.hemabusiness.bean;

/**
 * 商店实体类
 */
public class Store {
    private String business_weizhi;//商店位置
    private String business_intruduce;//商店介绍

    public String getBusiness_intruduce() {
        return business_intruduce;
    }

    public String getBusiness_weizhi() {
        return business_weizhi;
    }
}
