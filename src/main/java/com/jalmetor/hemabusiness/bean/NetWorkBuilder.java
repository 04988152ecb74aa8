/*
 * Builds the form parameters for each server call as a map from the server's field names to string
 * values, which GsonPostRequest then posts. ZiNumActivity, for example, passes
 * getbusiness_child_account's result straight into its request. Every method allocates a new
 * HashMap, puts its arguments under fixed keys and returns it, so callers own the map and may add
 * to it. Values go in unchecked and unconverted: nulls, empty strings and malformed times are
 * passed as given. HashMap keeps no insertion order, so the order of fields in the encoded body is
 * not fixed.
 */
package com.jalmetor.hemabusiness.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求参数获取
 */
public class NetWorkBuilder implements NetWorkStub {

    /**
     * 登录
     * @param account
     * @param password
     * @param token
     * @return
     */
    @Override
    public Map<String, String> getLogin(String account, String password, String token) {
        // Three keys; the token argument is sent under the plain key token, unlike getLoginOut,
        // which uses business_token.
        Map<String, String> param = new HashMap<String, String>();
        param.put("account", account);
        param.put("password", password);
        param.put("token", token);
        return param;
    }

    /**
     * 订单列表
     * @param order_type
     * @param order_status
     * @param business_id
     * @param page
     * @return
     */
    @Override
    public Map<String, String> getbusinessorderlist(String order_type, String order_status, String business_id, String page) {
        // The page is a string, so the caller formats the page number; nothing here checks that it
        // is numeric.
        Map<String, String> param = new HashMap<String, String>();
        param.put("order_type", order_type);
        param.put("order_status", order_status);
        param.put("business_id", business_id);
        param.put("page", page);
        return param;
    }

    /**
     * 商家状态
     * @param business_id
     * @param business_status
     * @return
     */
    @Override
    public Map<String, String> getbusinessstatus(String business_id, String business_status) {
        // Two keys; the new status value is passed through as given.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        param.put("business_status", business_status);
        return param;
    }

    /**
     * 结算
     * @param business_id
     * @param settlement_type
     * @param settlement_pay_type
     * @return
     */
    @Override
    public Map<String, String> getsettlement(String business_id, String settlement_type, String settlement_pay_type) {
        // Both settlement fields are free strings; no allowed values are enforced here.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        param.put("settlement_type", settlement_type);
        param.put("settlement_pay_type", settlement_pay_type);
        return param;
    }

    /**
     * 商家简介修改
     * @param business_id
     * @param business_intruduce
     * @return
     */
    @Override
    public Map<String, String> getbusiness_intruduce_update(String business_id, String business_intruduce) {
        // The key is spelled intruduce, matching getbusiness_intruduce; changing the spelling
        // changes the field name sent.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        param.put("business_intruduce", business_intruduce);
        return param;
    }

    /**
     * 交易
     * @param business_id
     * @param start_time
     * @param end_time
     * @return
     */
    @Override
    public Map<String, String> getCount(String business_id, String start_time, String end_time) {
        // Start and end times are passed as strings, and their format and order are left to the
        // caller; an end before the start goes through unchanged.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        param.put("start_time", start_time);
        param.put("end_time", end_time);
        return param;
    }

    /**
     * 消息
     * @param business_id
     * @return
     */
    @Override
    public Map<String, String> getInformationlist(String business_id) {
        // Single-key map; gethelp, getmine, getbusinessmanage and getbusiness_intruduce build the
        // same shape.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        return param;
    }

    /**
     * 意见反馈
     * @param business_id
     * @param feedback_content
     * @return
     */
    @Override
    public Map<String, String> getFeedback(String business_id, String feedback_content) {
        // The key is business_feedback_content, not the parameter name feedback_content, so a
        // search for the field by parameter name will miss it.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        param.put("business_feedback_content", feedback_content);
        return param;
    }

    /**
     * 商家管理修改
     * @param business_id
     * @param business_images
     * @param business_price
     * @return
     */
    @Override
    public Map<String, String> getbusinessmanageupdate(String business_id, String business_images, String business_price) {
        // business_images is one string, and the map holds one value per key, so any set of images
        // has to be combined by the caller into that single value.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        param.put("business_images", business_images);
        param.put("business_price", business_price);
        return param;
    }

    /**
     * 子账号
     * @param business_id
     * @param child_account
     * @param child_account_password
     * @return
     */
    @Override
    public Map<String, String> getbusiness_child_account(String business_id, String child_account, String child_account_password) {
        // ZiNumActivity calls this with two empty strings to load the current account, and with
        // the typed account and the lower-cased digest to save one.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        param.put("child_account", child_account);
        param.put("child_account_password", child_account_password);
        return param;
    }

    /**
     * 获取商家管理信息
     * @param business_id
     * @return
     */
    @Override
    public Map<String, String> getbusinessmanage(String business_id) {
        // Same single-key shape as getInformationlist.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        return param;
    }

    /**
     * 商家简介
     * @param business_id
     * @return
     */
    @Override
    public Map<String, String> getbusiness_intruduce(String business_id) {
        // Reads send only business_id; the update counterpart adds business_intruduce.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        return param;
    }

    /**
     * 帮助
     * @param business_id
     * @return
     */
    @Override
    public Map<String, String> gethelp(String business_id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        return param;
    }

    /**
     * 订单详情
     * @param order_id
     * @param business_id
     * @param business_child_id
     * @return
     */
    @Override
    public Map<String, String> getorderdetail(String order_id, String business_id, String business_child_id) {
        // Carries business_id and business_child_id together, as do getOrderScan, getTokenUpdate,
        // getLoginOut and getappointmentoperation.
        Map<String, String> param = new HashMap<String, String>();
        param.put("order_id", order_id);
        param.put("business_id", business_id);
        param.put("business_child_id", business_child_id);
        return param;
    }

    /**
     * 扫描核销订单
     * @param order_number
     * @param business_id
     * @param business_child_id
     * @return
     */
    @Override
    public Map<String, String> getOrderScan(String order_number, String business_id, String business_child_id) {
        // Keyed by order_number rather than order_id, unlike getorderdetail, so the scanned number
        // is sent as read.
        Map<String, String> param = new HashMap<String, String>();
        param.put("order_number", order_number);
        param.put("business_id", business_id);
        param.put("business_child_id", business_child_id);
        return param;
    }

    /**
     * 我的
     * @param business_id
     * @return
     */
    @Override
    public Map<String, String> getmine(String business_id) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        return param;
    }

    /**
     * 修改密码
     * @param business_id
     * @param business_account
     * @param business_password
     * @param business_new_password
     * @param business_new_password1
     * @return
     */
    @Override
    public Map<String, String> getupdatepassword(String business_id, String business_account, String business_password, String business_new_password, String business_new_password1) {
        // Both new-password values are sent separately; this method makes no equality check.
        Map<String, String> param = new HashMap<String, String>();
        param.put("business_id", business_id);
        param.put("business_account", business_account);
        param.put("business_password", business_password);
        param.put("business_new_password", business_new_password);
        param.put("business_new_password1", business_new_password1);
        return param;
    }

    /**
     * 加入我们
     * @param legal_name
     * @param legal_tel
     * @param legal_card_images
     * @param business_license
     * @param business_tel
     * @return
     */
    @Override
    public Map<String, String> getJoin(String legal_name, String legal_tel, String legal_card_images, String business_license, String business_tel) {
        // The only builder with no business_id; all five values, including the image field, are
        // plain strings.
        Map<String, String> param = new HashMap<String, String>();
        param.put("legal_name", legal_name);
        param.put("legal_tel", legal_tel);
        param.put("legal_card_images", legal_card_images);
        param.put("business_license", business_license);
        param.put("business_tel", business_tel);
        return param;
    }

    /**
     * token更新
     * @param token
     * @param business_id
     * @param business_child_id
     * @return
     */
    @Override
    public Map<String, String> getTokenUpdate(String token, String business_id, String business_child_id) {
        // Sends the token under the key token, while getLoginOut sends it under business_token.
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("business_id", business_id);
        param.put("business_child_id", business_child_id);
        return param;
    }

    /**
     * 退出
     * @param business_token
     * @param business_id
     * @param business_child_id
     * @return
     */
    @Override
    public Map<String, String> getLoginOut(String business_token, String business_id, String business_child_id) {
        Map<String, String> param = new HashMap<String, String>();
        // The key business_token differs from the token key used by getLogin and getTokenUpdate.
        param.put("business_token", business_token);
        param.put("business_id", business_id);
        param.put("business_child_id", business_child_id);
        return param;
    }

    @Override
    public Map<String, String> getappointmentoperation(String appointment_operation, String appointment_order_id, String business_id, String business_child_id, String cancel_information) {
        // cancel_information is put on every call, whatever appointment_operation holds.
        Map<String, String> param = new HashMap<String, String>();
        param.put("appointment_operation", appointment_operation);
        param.put("appointment_order_id", appointment_order_id);
        param.put("business_id", business_id);
        param.put("business_child_id", business_child_id);
        param.put("cancel_information", cancel_information);
        return param;
    }

    /**
     * 版本更新
     * @param now_number
     * @return
     */
    @Override
    public Map<String, String> getVersionUpdate(String now_number) {
        Map<String, String> param = new HashMap<String, String>();
        // Single key now_number, with no business id.
        param.put("now_number", now_number);
        return param;
    }
}
