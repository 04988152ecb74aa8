/*
 * Response holder for a picture upload: result and msg strings plus a nested PicUploadPicBean in
 * data, read only through getters.
 */
package com.jalmetor.hemabusiness.bean;

/**
 * 图片上传的返回
 */
public class PicUploadBaseBean
{
    private String result;
    private String msg;
    private PicUploadPicBean data;

    public String getResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }

    public PicUploadPicBean getData()
    {
        return data;
    }
}
