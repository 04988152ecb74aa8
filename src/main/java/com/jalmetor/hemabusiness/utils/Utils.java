/*
 * Keeps app-wide session state (user ids, token, login and verification flags, badge counts) in
 * static fields and mirrors most of it into the private SharedPreferences file "erhuo", and adds
 * small helpers for timestamp formatting, toasts and dp conversion. Each save method sets its
 * static field first and then writes that value with a blocking commit. Each get method rereads
 * the file, passes the current field as the default and stores the result back in the field, so
 * the field acts as a cache. The password is the exception: it lives only in memory, and saving it
 * deletes any stored "password" key.
 */
package com.jalmetor.hemabusiness.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class Utils
{	
    /**
     * No initializer, so it is null until savePass runs in this process and is lost when the
     * process ends.
     */
    private static String pass;  
    /**
     * These initial values also become the fallback for a missing key, because each getter passes
     * the current field as the default.
     */
    private static String user_id = "";
    private static String user_child_id = "";  
    private static String user_name = "";  
    private static String session_key = "";
    private static String user_num = "";
    private static String stoken = "";
    /**
     * The save methods clamp the three counts below to zero or more before storing them.
     */
    private static int yuyue_count = 0;
    private static int book_count = 0;
    private static int message_count = 0;
    private static String tab_num = "1";
    private static String new_message="";
    private static String new_time="";
    private static boolean is_new=true;
    private static boolean is_push = false;
    private static boolean IsVoice = true;
    private static String selected_city = null, selected_cityid = null, local_cityid = "";
    private static String selected_city_nothome = null, selected_cityid_nothome = null;
    private static String register_type = "1";
    private static String forget_type = "1";
    private static String phone_register_agree = "2";
    private static String email_register_agree = "2";
    private static String group_update = "";
    private static String friend_update = "";
    private static boolean is_refresh_friendlist = false;
    private static boolean is_refresh_messagelist = false;
    private static boolean is_refresh_temporary = false;
    private static boolean is_refresh_newfriend = false;
    private static String MyFriendGroup_id = "";
    private static boolean IsShock = false;
    private static boolean isTuisong = false;//首页到消息界面
    private static boolean isTuisongFriend = false;//消息界面刷新好友列表
    private static boolean isTuisongFriendMessage = false;//推送好友消息后的下载会话列表界面
    private static boolean isTuisongTemporaryMessage = false;//推送临时聊天消息后的进入列表界面
    private static boolean isTuisongNewFriend = false;
    //私信的新朋友数
    private static int newFriendNum = 0;
    //通知数
    private static int newNotifyNum = 0;
    private static String head_url = "";
    private static String register_go = "";
    private static boolean is_refreshfriend = false;
    private static boolean is_refreshmessage = false;
    private static boolean is_loginOtherDevice = false;
    private static String loginOtherDevice_time = "";
    /**
     * Shared by every showToast call; it is created lazily on the first call.
     */
    private static Toast toast;
    public static String shareTitle = "二货";
    public static String shareContent = "";
    public static String shareImageUrl = "";
    /**
     * Cache for the "is_login" key; false until a save or a read with a stored value.
     */
    private static boolean is_login = false;
    private static boolean is_Check = false;
    /**
     * 保存登陆的用户名
     * @param context
     * @param num
     */
    public static void saveNum(Context context,String num){
    	// The field is updated before the write, so code reading the field sees the new value even
    	// if commit fails; commit's boolean result is ignored.
    	user_num = num;
    	 SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
         SharedPreferences.Editor editor = sp.edit();
         editor.putString("num", num);  
         // commit blocks the calling thread until the file is written.
         editor.commit();
    }

    /**
     * 保存是否登陆
     * @param context
     * @param islogin
     */
    public static void saveIsLogin(Context context,boolean islogin){
    	is_login = islogin;
    	 SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
         SharedPreferences.Editor editor = sp.edit();
         editor.putBoolean("is_login", is_login);  
         editor.commit();
    }

    /**
     * 获取是否登陆
     * @param context
     * @return
     */
    public static boolean getIsLogin(Context context){
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);
        // With the cache as default, a missing key yields false before any save in this process
        // and the last saved value afterwards.
        is_login = sp.getBoolean("is_login", is_login);
    	return is_login;
    }

    /**
     * 获取是否验证成功
     * @param context
     * @return
     */
    public static boolean getIsCheck(Context context){
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);
        // Same fallback rule as getIsLogin, using the "is_Check" key.
        is_Check = sp.getBoolean("is_Check", is_Check);
    	return is_Check;
    }

    /**
     * 保存验证是否成功
     * @param context
     * @param isCheck
     */
    public static void saveIsCheck(Context context,boolean isCheck){
    	is_Check = isCheck;
    	 SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
         SharedPreferences.Editor editor = sp.edit();
         editor.putBoolean("is_Check", is_Check);  
         editor.commit();
    }

	/**
	 * 时间戳转日期
	 * @param time
	 * @return
	 */
    public static String times(String time) {
        // A new formatter is built per call, using the device's default time zone and locale.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");

        // Input is whole seconds; a null or non-numeric string, or a value above 2147483647, makes
        // parseInt throw NumberFormatException.
        int i = Integer.parseInt(time);

        // The 1000L operand widens the product to long, so seconds become milliseconds without int
        // overflow; e.g. "86400" becomes 86400000 ms, shown as 1970-01-02 when the device zone is
        // UTC.
        return sdr.format(new Date(i * 1000L));

    }
    
	/**
	 * 时间戳转日期
	 * @param time
	 * @return
	 */
    public static String timet(String time) {
        // Same conversion as times but keeps hours and minutes; e.g. "0" gives "1970-01-01 00:00"
        // in UTC.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        int i = Integer.parseInt(time);

        return sdr.format(new Date(i * 1000L));

    }

    /**
     * 保存是否第一次登陆
     * @param context
     * @param isNew
     */
    public static void saveIsNew(Context context,boolean isNew){
    	is_new = isNew;
    	 SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
         SharedPreferences.Editor editor = sp.edit();
         editor.putBoolean("is_new", isNew);  
         editor.commit();
    }

    
    
    
    /**存储用户id
     * @param context 上下文
     * @param userId 需存储的用户id
     */  
    public static void saveUserId(Context context,String userId)
    {  
    	// Written under the key "user_id", which getUserId reads back.
    	user_id = userId;
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_id", user_id);  
        editor.commit();  
    }  
    
    /**获取当前保存的用户id 
     * @param context 上下文
     * @return userId 返回当前保存的用户id
     */  
    public static String getUserId(Context context)
    {  
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        // If the key is absent, the value already in the field is returned unchanged.
        user_id = sp.getString("user_id", user_id);
        return user_id;  
    }  
    
    /**存储子用户id
     * @param context 上下文
     * @param userChildId 需存储的子用户id
     */  
    public static void saveUserChildId(Context context,String userChildId)
    {  
    	// Written under the key "user_child_id", which getUserChildId reads back.
    	user_child_id = userChildId;
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_child_id", user_child_id);  
        editor.commit();  
    }  
    
    /**获取当前保存的子用户id 
     * @param context 上下文
     * @return 返回当前保存的子用户id
     */  
    public static String getUserChildId(Context context)
    {  
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        user_child_id = sp.getString("user_child_id", user_child_id);
        return user_child_id;  
    } 
    /**保存密码：只留在内存中，不写入文件，并删除以前写入的密码
     * @param context 上下文
     * @param password 密码
     */  
    public static void savePass(Context context,String password)
    {  
        pass = password;  
        // The remove only affects the file; the new password itself is never written.
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("password");  
        editor.commit();  
    }  	
    
    /**保存token
     * @param context 上下文
     * @param token token
     */  
    public static void saveToken(Context context,String token)
    {  
        // Stored under the key "token" in the same file as the user ids.
        stoken = token;
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", stoken);  
        editor.commit();  
    }  	
    
    /**获取当前保存的token
     * @param context 上下文
     * @return token token
     */  
    public static String getToken(Context context)
    {  
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        // Falls back to the cached field, which starts as an empty string.
        stoken = sp.getString("token", stoken);
        return stoken;  
    } 
    
    /**保存预约个数 
     * @param context 上下文 
     */  
    public static void saveYuyuecount(Context context,int yuyueount)
    {  
        yuyue_count = yuyueount;
        // Negative input is clamped before both the field and the file are set; e.g. -3 stores 0.
        if(yuyue_count<0)
            yuyue_count = 0;
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("yuyue_count", yuyue_count);  
        editor.commit();  
    }  	
    
    /**获取当前保存的预约个数 
     * @param context 上下文
     * @return 返回当前保存的预约个数
     */  
    public static int getYuyuecount(Context context)
    {  
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        // No clamping on read, so a negative value written to "yuyue_count" by other code would
        // come back as is.
        yuyue_count = sp.getInt("yuyue_count", yuyue_count);
        return yuyue_count;  
    }     
    
    /**保存会话个数 
     * @param context 上下文 
     */  
    public static void saveBookcount(Context context,int bookcount)
    {  
        book_count = bookcount;
        // Same clamp as the booking count, applied to the "book_count" key.
        if(book_count<0)
            book_count = 0;
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("book_count", book_count);  
        editor.commit();  
    }  	
    
    /**获取当前保存的会话个数 
     * @param context 上下文
     * @return 返回当前保存的会话个数
     */  
    public static int getBookcount(Context context)
    {  
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        book_count = sp.getInt("book_count", book_count);
        return book_count;  
    }   
    
    /**保存消息个数 
     * @param context 上下文 
     */  
    public static void saveMessagecount(Context context,int messagecount)
    {  
        message_count = messagecount;
        // Same clamp, applied to the "message_count" key.
        if(message_count<0)
            message_count = 0;
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("message_count", message_count);  
        editor.commit();  
    } 
    
    
    /**获取当前保存的消息个数 
     * @param context 上下文
     * @return 返回当前保存的消息个数
     */  
    public static int getMessagecount(Context context)
    {  
        SharedPreferences sp = context.getSharedPreferences("erhuo", context.MODE_PRIVATE);  
        message_count = sp.getInt("message_count", message_count);
        return message_count;  
    } 
    /**
     * Toast
     * @param context
     * @param text
     */
    public static void 	toast(Context context,String text){
       
    	// A null text throws NullPointerException here; an empty string shows nothing.
    	if(!text.equals("")){
        // Unlike showToast, this makes a new Toast on each call, so rapid calls queue one after
        // another.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    	}
    }
	/**
	 * dp转px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// density is the number of pixels per dp, e.g. 1.5 on an hdpi screen.
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 7 dp
		// at density 1.5 gives 10.5 + 0.5 = 11.0, so 11 px.
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * 用于防止在当没有网络Toast弹出显示错误
	 * @param context
	 * @param message
	 */
	public static void showToast(Context context,String message){
		// One Toast is reused, so a new message replaces the visible one instead of queuing behind
		// it. It keeps the application context, not the activity of the first call.
		if(null == toast){
			toast = Toast.makeText(context.getApplicationContext(),message, Toast.LENGTH_SHORT);
		}
		// Null and the exact text "无用户ID" are skipped, though a first call with either still
		// creates the shared toast without showing it.
		if(null != message && !message.equals("无用户ID")) {
			toast.setText(message);
			toast.show();
		}
	}
}
