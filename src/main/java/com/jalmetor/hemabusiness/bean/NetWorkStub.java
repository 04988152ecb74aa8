package com.jalmetor.hemabusiness.bean;

import java.util.Map;

/**
 * 规范
 */
public interface NetWorkStub {
    /**
     * 登录
     * @param account
     * @param password
     * @param token
     * @return
     */
    public Map<String,String> getLogin(String account,String password,String token);

    /**
     * 订单列表
     * @param order_type
     * @param order_status
     * @param business_id
     * @param page
     * @return
     */
    public Map<String,String> getbusinessorderlist(String order_type,String order_status,String business_id,String page);

    /**
     * 状态改变
     * @param business_id
     * @param business_status
     * @return
     */
    public Map<String,String> getbusinessstatus(String business_id,String business_status);

    /**
     * 结算
     * @param business_id
     * @param settlement_type
     * @param settlement_pay_type
     * @return
     */
    public Map<String, String>getsettlement(String business_id,String settlement_type,String settlement_pay_type);

    /**
     * 商家信息修改
     * @param business_id
     * @param business_intruduce
     * @return
     */
    public Map<String,String> getbusiness_intruduce_update(String business_id,String business_intruduce);

    /**
     * 交易
     * @param business_id
     * @param start_time
     * @param end_time
     * @return
     */
    public Map<String,String> getCount(String business_id,String start_time,String end_time);

    /**
     * 消息
     * @param business_id
     * @return
     */
    public Map<String,String> getInformationlist(String business_id);

    /**
     * 意见反馈
     * @param business_id
     * @param feedback_content
     * @return
     */
    public Map<String,String> getFeedback(String business_id,String feedback_content);

    /**
     * 商家管理修改
     * @param business_id
     * @param business_images
     * @param business_price
     * @return
     */
    public Map<String,String> getbusinessmanageupdate(String business_id,String business_images,String business_price);

    /**
     * 子账号
     * @param business_id
     * @param child_account
     * @param child_account_password
     * @return
     */
    public Map<String,String> getbusiness_child_account(String business_id,String child_account,String child_account_password);

    /**
     * 获取商家管理信息
     * @param business_id
     * @return
     */
    public Map<String,String> getbusinessmanage(String business_id);

    /**
     * 获取商家信息
     * @param business_id
     * @return
     */
    public Map<String,String> getbusiness_intruduce(String business_id);

    /**
     * 帮助
     * @param business_id
     * @return
     */
    public Map<String,String> gethelp(String business_id);

    /**
     * 订单详情
     * @param order_id
     * @param business_id
     * @param business_child_id
     * @return
     */
    public Map<String,String> getorderdetail(String order_id,String business_id,String business_child_id);

    /**
     * 扫描核销订单
     * @param order_number
     * @param business_id
     * @param business_child_id
     * @return
     */
    public Map<String,String> getOrderScan(String order_number,String business_id,String business_child_id);

    /**
     * 我的
     * @param business_id
     * @return
     */
    public Map<String,String> getmine(String business_id);

    /**
     * 修改密码
     * @param business_id
     * @param business_account
     * @param business_password
     * @param business_new_password
     * @param business_new_password1
     * @return
     */
    public Map<String,String> getupdatepassword(String business_id,String business_account,String business_password,String business_new_password,String business_new_password1);

    /**
     * 加入我们
     * @param legal_name
     * @param legal_tel
     * @param legal_card_images
     * @param business_license
     * @param business_tel
     * @return
     */
    public Map<String,String> getJoin(String legal_name,String legal_tel,String legal_card_images,String business_license,String business_tel);

    /**
     * token更新
     * @param token
     * @param business_id
     * @param business_child_id
     * @return
     */
    public Map<String,String>getTokenUpdate(String token,String business_id,String business_child_id);

    /**
     * 退出
     * @param business_token
     * @param business_id
     * @param business_child_id
     * @return
     */
    public Map<String,String>getLoginOut(String business_token,String business_id,String business_child_id);

    /**
     * 预约操作
     * @param appointment_operation
     * @param appointment_order_id
     * @param business_id
     * @param business_child_id
     * @param cancel_information
     * @return
     */
    public Map<String,String> getappointmentoperation(String appointment_operation,String appointment_order_id,String business_id,String business_child_id,String cancel_information);

    /**
     * 版本更新
     * @param now_number
     * @return
     */
    public Map<String,String> getVersionUpdate(String now_number);
}
