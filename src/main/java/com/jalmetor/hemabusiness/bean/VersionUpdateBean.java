/*
 * Gson-mapped version update data, where the JSON key "update" fills type and "url" fills appUrl.
 */
package com.jalmetor.hemabusiness.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 版本升级的数据
 */
public class VersionUpdateBean {
    @SerializedName("update")
    private String type;
    @SerializedName("url")
    private String appUrl;

    public String getType() {
        return type;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
