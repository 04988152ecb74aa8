/*
 * Computes the MD5 of the text's UTF-8 bytes as 32 uppercase hex characters. Call digestStr before
 * getResult, which otherwise returns the initial empty result.
 */
package com.jalmetor.hemabusiness.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算文本的MD5,结果为十六进制字符串
 */
public class MD5Factory
{
	private String text;
	private String result = "";

	public MD5Factory(String text)
	{
		this.text = text;
	}

	public void digestStr()
	{
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as FF and
				// not as a negative value.
				sb.append(String.format("%02X", b & 0xff));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getResult()
	{
		return result;
	}
}
