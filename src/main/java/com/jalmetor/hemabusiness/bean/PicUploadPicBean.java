/*
 * Upload reply holding one string, read from the JSON key thumbnail into picUrlS through
 * @SerializedName.
 */
package com.jalmetor.hemabusiness.bean;

import com.google.gson.annotations.SerializedName;

/**
* 图片上传获取到的值
*/
public class PicUploadPicBean
{

    @SerializedName("thumbnail")
    private String picUrlS;

    public String getPicUrlS()
    {
        return picUrlS;
    }

}
