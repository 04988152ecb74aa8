/*
 * Personal-center screen: when its view is created it registers a receiver for unread-message
 * updates, wires up the rows and the logout button, and posts a Volley request for the user's
 * profile. The reply fills the avatar and the name, and keeps the name for StoreActivity. One
 * shared listener picks an action by view id: it opens another screen, clears the unread count, or
 * confirms and sends a logout request. A successful logout wipes the saved login data and
 * counters, opens LoginActivity and sends an exit broadcast. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so those two calls must stay paired.
 */
package com.jalmetor.hemabusiness.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.activity.AboutMineActivity;
import com.jalmetor.hemabusiness.activity.BaseFragment;
import com.jalmetor.hemabusiness.activity.ChangeActivity;
import com.jalmetor.hemabusiness.activity.CountActivity;
import com.jalmetor.hemabusiness.activity.LoginActivity;
import com.jalmetor.hemabusiness.activity.MessageActivity;
import com.jalmetor.hemabusiness.activity.QuestionActivity;
import com.jalmetor.hemabusiness.activity.StoreActivity;
import com.jalmetor.hemabusiness.activity.ZiNumActivity;
import com.jalmetor.hemabusiness.bean.GetMine;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.LogoutBaseBean;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.CircleImageView;
import com.jalmetor.hemabusiness.view.ProgDialog;

/**
 * Function:个人中心的fragment
 */
public class MineFragment extends BaseFragment {


    // 广播接收者
    public class MsgBroadcastReceiver extends BroadcastReceiver {
        /**
         * Runs when the "MineFragment.ReceiveMsgInfo" action arrives. It ignores the intent and
         * rereads the saved unread count, so a sender only has to update Utils first. A count of 3
         * shows the dot; 0 hides it with GONE, so it takes no space.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Utils.getMessagecount(getActivity())>0){  // 未读消息数>0，显示圆点
                msgCircleImg.setVisibility(View.VISIBLE);
            } else {
                msgCircleImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared queue from MyVolley; both requests in this fragment are added to it.
     */
    private RequestQueue mVolleyQueue;//消息队列
    /**
     * Kept as a field so onDestroy can cancel the profile request by reference, because its tag is
     * not the one that onDestroy cancels through the queue.
     */
    private GsonPostRequest<GetMine> mBaseBean;//获取用户信息请求
    /**
     * Tagged with TAG_LOGIN_EXIT so that onDestroy can cancel it through the queue.
     */
    private GsonPostRequest<LogoutBaseBean> mBaseBeanRequestExit;//退出登录的请求
    private CircleImageView imgmine;//个人中心的头像
    private TextView minename;  //个人中心的用户名
    private Button btnmine; //退出登录的按钮
    /**
     * Reused by most row clicks and by a successful logout; the question and password rows use
     * local intents instead.
     */
    private Intent intent;  //跳转的intent
    private RelativeLayout rlstore;  //进入商店的Rl
    private RelativeLayout rlzinum;//进入子账号的RL
    private RelativeLayout rlcount;//进入账户的RL
    private RelativeLayout rlmessage;//进入消息的RL

    private RelativeLayout rlquestion;//进入问题的RL
    private RelativeLayout rlchange;//进入修改密码的RL
    private RelativeLayout rlrlrl;//进入关于我们的RL

    /**
     * Null whenever no dialog is showing: startProgressDialog creates it lazily, and
     * stopProgressDialog dismisses it and sets it back to null.
     */
    private ProgDialog sProgDialog;  // 进度条
    private ImageView msgCircleImg;// 消息的小圆点
    private MsgBroadcastReceiver msgBroadcastReceiver; // 广播接收器

    /**
     * Starts empty and is filled by the profile reply, so a store tap made before the reply
     * arrives passes an empty name.
     */
    private String name="";//商店名字

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_mine_fragment,container,false);
		/* 实例化消息队列 */
        mVolleyQueue = MyVolley.getRequestQueue();
        // Paired with unregisterReceiver in onDestroyView. Registering once per created view keeps
        // registrations and unregistrations balanced when the view is rebuilt.
        registMsgBroadCast(); // 注册广播接收者
        //实例化界面中所有的控件
        imgmine = (CircleImageView) rootView.findViewById(R.id.imgmine);
        minename = (TextView) rootView.findViewById(R.id.minename);
        btnmine = (Button) rootView.findViewById(R.id.btnmine);
        rlstore = (RelativeLayout) rootView.findViewById(R.id.rlstore);
        rlzinum = (RelativeLayout) rootView.findViewById(R.id.rlzinum);
        rlcount = (RelativeLayout) rootView.findViewById(R.id.rlcount);
        rlmessage = (RelativeLayout) rootView.findViewById(R.id.rlmessage);
        rlquestion = (RelativeLayout) rootView.findViewById(R.id.rlquestion);
        rlchange = (RelativeLayout) rootView.findViewById(R.id.rlchange);
        rlrlrl = (RelativeLayout) rootView.findViewById(R.id.rlrlrl);
        //为控件添加监听
        rlstore.setOnClickListener(mListener);
        rlzinum.setOnClickListener(mListener);
        rlcount.setOnClickListener(mListener);
        rlmessage.setOnClickListener(mListener);
        rlquestion.setOnClickListener(mListener);
        rlchange.setOnClickListener(mListener);
        btnmine.setOnClickListener(mListener);
        rlrlrl.setOnClickListener(mListener);
        msgCircleImg = (ImageView) rootView.findViewById(R.id.msg_circle_img); //消息小红点
        //获取个人信息
        getmine();
        return rootView;
    }

    //获取个人信息的网络请求
    public void getmine() {
        // Both the success listener and the error listener stop this dialog, so it closes however
        // the request ends.
        startProgressDialog("加载中");
        // The saved user id is handed to the stub's getmine to build the POST parameters.
        String uid = Utils.getUserId(getActivity());
        NetWorkStub stub = new NetWorkBuilder();
        // GsonPostRequest parses the reply into GetMine and then calls one of the two listeners
        // below.
        mBaseBean = new GsonPostRequest<GetMine>("http://203.0.113.10/business_api/index.php/my", GetMine.class, stub.getmine(uid), new Response.Listener<GetMine>() {

            public void onResponse(GetMine response) {
                stopProgressDialog();
                try {
                    // Success means the result equals "1"; a null, empty or any other result falls
                    // through to the message toast.
                    if (response.getResult() != null
                            && !response.getResult().equals("")
                            && response.getResult().equals("1")) {

                        // asyncLoadImageGird is inherited; it receives the avatar view and the
                        // image value from the reply's data.
                        asyncLoadImageGird(imgmine,response.getData().getBusiness_image());
                        minename.setText(response.getData().getBusiness_name());
                        // Cached so that the store row can pass it to StoreActivity.
                        name=response.getData().getBusiness_name();
                    } else {
                        Utils.toast(getActivity(), response.getMsg().toString());
                    }
                } catch (Exception e) {
                    // If reading the reply throws, for example because data is missing, the code
                    // falls back to toasting the reply's message as is.
                    Utils.toast(getActivity(), response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                stopProgressDialog();
                // MyVolleyError turns the Volley failure into the text shown in the toast.
                MyVolleyError aMyVolleyError = new MyVolleyError();
                Utils.toast(getActivity(), aMyVolleyError.getError(volleyError));
            }
        });
        // With the tag "TAG" this request is not covered by the cancelAll in onDestroy, so
        // mBaseBean.cancel() is what stops it.
        mBaseBean.setTag(TAG);
        mVolleyQueue.add(mBaseBean);
    }


    /**
     * 开启progress
     *
     * @param msg
     */
    private void startProgressDialog(String msg) {
        // An existing dialog is reused, so a second call while one is showing keeps the first
        // message. "加载中" is shown as "加载中...".
        if (sProgDialog == null) {
            sProgDialog = ProgDialog.createDialog(getActivity());
            sProgDialog.setMessage(msg + "...");
        }
        sProgDialog.show();
    }

    /**
     * 关闭progress
     */
    private void stopProgressDialog() {
        if (sProgDialog != null) {
            sProgDialog.dismiss();
            // Clearing the field lets the next start build a fresh dialog with its own message,
            // and makes a repeated stop a no-op.
            sProgDialog = null;
        }
    }

    private final String TAG = "TAG";


    //退出登录的请求
    private void getExitRequest() {
        startProgressDialog("正在退出登录");
        NetWorkStub stub = new NetWorkBuilder();
        // The logout call sends the saved token, the user id and an empty third argument through
        // the stub.
        mBaseBeanRequestExit = new GsonPostRequest<LogoutBaseBean>("http://203.0.113.10/business_api/index.php/login_out", LogoutBaseBean.class, stub.getLoginOut(Utils.getToken(getActivity()), Utils.getUserId(getActivity()), ""), new Response.Listener<LogoutBaseBean>() {

            public void onResponse(LogoutBaseBean response) {
                stopProgressDialog();
                try {
                    // Same success rule as the profile request: only a result of "1" counts.
                    if (response.getResult() != null
                            && !response.getResult().equals("")
                            && response.getResult().equals("1")) {
                        Utils.toast(getActivity(),"退出登录成功");
                        // 删除用户名、密码子账号等
                        Utils.saveUserId(getActivity(), "");
                        Utils.saveUserChildId(getActivity(), "");
                        Utils.saveIsLogin(getActivity(), false);
                        Utils.saveNum(getActivity(), "");
                        Utils.savePass(getActivity(), "");

                        // 数据清0
                        Utils.saveBookcount(getActivity(), 0);
                        Utils.saveYuyuecount(getActivity(), 0);
                        // With messagecount at 0, MsgBroadcastReceiver hides the dot the next time
                        // it runs.
                        Utils.saveMessagecount(getActivity(), 0);
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        //发送退出登录的广播
                        Intent intent = new Intent();
                        intent.setAction("MainActivity.exitBroadcastReceiver");
                        getActivity().sendBroadcast(intent);
                    } else {
                        Utils.toast(getActivity(), response.getMsg().toString());
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply shows a generic parse-failure toast;
                    // the dialog has already been stopped above.
                    Utils.toast(getActivity(), "解析失败,请重试");
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                stopProgressDialog();
                MyVolleyError aMyVolleyError = new MyVolleyError();
                Utils.toast(getActivity(), aMyVolleyError.getError(volleyError));
            }
        });
        // onDestroy cancels this tag through the queue.
        mBaseBeanRequestExit.setTag(TAG_LOGIN_EXIT);
        mVolleyQueue.add(mBaseBeanRequestExit);
    }

    private final String TAG_LOGIN_EXIT = "LOGIN_EXIT";

    @Override
    public void onDestroy() {
        // Cancels the logout request by tag and the profile request by reference, then stops the
        // dialog so it does not outlive the fragment.
        if (mVolleyQueue != null) {
            mVolleyQueue.cancelAll(TAG_LOGIN_EXIT);
        }
        if (mBaseBean != null) {
            mBaseBean.cancel();
        }
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Balances the registration made in onCreateView; unregistering a receiver that is not
        // registered makes Android throw IllegalArgumentException.
        getActivity().unregisterReceiver(msgBroadcastReceiver); // 注销广播接收者
        super.onDestroyView();
    }


    //点击事件
    private View.OnClickListener mListener= new View.OnClickListener() {
        public void onClick(View view) {
            // Picks the action by the clicked view id; an id with no case does nothing.
            switch (view.getId()){
                //进入商店界面
                case R.id.rlstore:
                    intent=new Intent(getActivity(),StoreActivity.class);
                    // Passes the name from the profile reply, or "" if the reply has not arrived
                    // yet.
                    intent.putExtra("name",name);
                    startActivity(intent);
                    break;
                //进入子账号界面
                case R.id.rlzinum:
                    intent=new Intent(getActivity(),ZiNumActivity.class);
                    startActivity(intent);
                    break;
                //进入我的账户界面
                case R.id.rlcount:
                    intent=new Intent(getActivity(),CountActivity.class);
                    startActivity(intent);
                    break;
                //进入消息界面
                case R.id.rlmessage:
                    intent=new Intent(getActivity(),MessageActivity.class);
                    startActivity(intent);
                    // The unread count is reset to 0 before either broadcast is sent. The first
                    // broadcast reaches this fragment's MsgBroadcastReceiver, which now reads 0
                    // and hides the dot; the second uses the MainActivity action string.
                    Utils.saveMessagecount(MineFragment.this.getActivity(), 0);
                    // 更新MineFragment和MainActivity的小红点
                    Intent readIntent = new Intent();
                    readIntent.setAction("MineFragment.ReceiveMsgInfo");
                    getActivity().sendBroadcast(readIntent);
                    Intent msgIntent = new Intent();
                    msgIntent.setAction("MainActivity.ReceiveMsgInfo");
                    getActivity().sendBroadcast(msgIntent);
                    break;
                //进入常见问题
                case R.id.rlquestion:
                    Intent intent1=new Intent(getActivity(),QuestionActivity.class);
                    startActivity(intent1);
                    break;
                //进入关于我的界面
                case R.id.rlrlrl:
                    intent=new Intent(getActivity(),AboutMineActivity.class);
                    startActivity(intent);
                    break;
                //进入修改密码界面
                case R.id.rlchange:
                    Intent intent2 = new Intent(getActivity(),ChangeActivity.class);
                    startActivity(intent2);
                    break;
                //退出登录
                case R.id.btnmine:
                    // Logout runs only after the user confirms; the cancel button has a null
                    // listener, so it just closes the dialog.
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
                    deleteDialog.setMessage("确认将退出登录");
                    deleteDialog.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    getExitRequest();
                                }
                            });
                    deleteDialog.setNegativeButton("取消", null);
                    deleteDialog.create().show();
                    break;
            }
        }
    };

    // 注册广播接收者
    private void registMsgBroadCast() {
        msgBroadcastReceiver = new MsgBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The filter holds only the MineFragment action, so broadcasts sent with the MainActivity
        // action do not reach this receiver.
        intentFilter.addAction("MineFragment.ReceiveMsgInfo");
        getActivity().registerReceiver(msgBroadcastReceiver,intentFilter);
    }
}
