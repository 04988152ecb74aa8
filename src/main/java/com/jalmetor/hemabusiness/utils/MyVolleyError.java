/*
 * Turns a Volley request failure into a short Chinese message for display, testing the error's
 * subclass in a fixed order and falling back to a generic request-failed text.
 */
package com.jalmetor.hemabusiness.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * volley error提示工具类
 */
public class MyVolleyError 
{
	public MyVolleyError()
	{
		
	}
	public String getError(VolleyError error) 
	{
		// Returned for a null error or any subclass not listed, since instanceof is false for
		// null.
		String str="请求失败";
		// In Volley NoConnectionError extends NetworkError, so it is excluded here to reach its
		// own branch below; the first matching branch decides the text.
		if ( error instanceof NetworkError && !(error instanceof NoConnectionError)) 
		{  
		     str="网络连接异常";
		
		} else if (error instanceof ClientError) {  
			str="网络连接异常";
		
		} else if (error instanceof ServerError) {  
			str="服务器响应异常";
		
		} else if (error instanceof AuthFailureError) {  
			str="HTTP的身份验证异常";
		
		} else if (error instanceof ParseError) {  
			str="数据格式异常";
		
		} else if (error instanceof NoConnectionError) {  
			str="暂无网络,请检查您的网络情况";
		
		} else if (error instanceof TimeoutError) {  
			str="请求超时,请重试";
		}
		return str;
	}
}
