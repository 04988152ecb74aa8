/*
 * Volley POST request that sends a string map as form parameters. It turns the response body into
 * an instance of the given class with Gson and hands that to the success listener.
 */
package com.jalmetor.hemabusiness.bean;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 用Gson解析返回数据的POST请求
 */

public class GsonPostRequest<T> extends Request<T> {
	private final Response.Listener<T> mListener;

	/**
	 * 提交的表单参数
	 */
	private Map<String, String> mRequestBody;

	private Gson mGson;
	private Class<T> mJavaClass;
	private RetryPolicy mRetryPolicy;

	public GsonPostRequest(String url, Class<T> cls, Map<String, String> requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mGson = new Gson();
		this.mJavaClass = cls;
		this.mListener = listener;
		this.mRequestBody = requestBody;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map as the POST body.
		return mRequestBody;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			// Decodes with the charset named in the response headers, echoes the text to standard
			// output, and caches according to those headers. Decoding or JSON errors become a
			// ParseError for the error listener.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			System.out.println(jsonString);
			T parsedGSON = mGson.fromJson(jsonString, mJavaClass);
			result = Response.success(parsedGSON, HttpHeaderParser.parseCacheHeaders(response));
		}  catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}
	@Override
	public RetryPolicy getRetryPolicy() {
		//超时时间为15秒,最大重试次数为1; 同一个策略记着已重试的次数
		if (mRetryPolicy == null) {
			int socketTimeout =15000;// 15秒
			// Created once and reused, so the retry count carries across attempts; with multiplier
			// 1 the single retry waits 15000 + 15000 = 30000 ms.
			mRetryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
		}
		return mRetryPolicy;
	}

}
