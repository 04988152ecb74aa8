/*
 * Gson-mapped outer reply for a version update: the JSON "result" string plus a nested "data"
 * object parsed into VersionUpdateBean.
 */
package com.jalmetor.hemabusiness.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 版本升级的实体类
 */
public class VersionUpdateBaseBean {

    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }

    @SerializedName("data")
    private VersionUpdateBean data;

    public VersionUpdateBean getData() {
        return data;
    }
}
