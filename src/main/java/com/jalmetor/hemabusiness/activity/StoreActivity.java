/*
 * Lets a merchant edit a store's nine prices, in three groups of three, and up to six store
 * images. On creation it fetches the current prices and image URLs, fills the fields and
 * thumbnails, and switches off any group whose three prices are all "0.00". New images come from
 * the camera or a multi-image picker. Each is downscaled into a new JPEG and uploaded one at a
 * time through UploadUtil; each finished upload posts a message to a handler that starts the next
 * file and appends the returned URL to urlList. urlList is the state shared by the fetch, upload,
 * delete and save paths. Saving turns urlList and the prices into quoted-array strings, posts
 * them, and closes the screen on success.
 */
package com.jalmetor.hemabusiness.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.GetBaseBean;
import com.jalmetor.hemabusiness.bean.GetHelp;
import com.jalmetor.hemabusiness.bean.Getbusiness_manage;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.bean.PicUploadBaseBean;
import com.jalmetor.hemabusiness.utils.FileUtil;
import com.jalmetor.hemabusiness.utils.FileUtils;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.UploadUtil;
import com.jalmetor.hemabusiness.utils.UploadUtil.OnUploadProcessListener;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.HackyImageViewAware;
import com.jalmetor.hemabusiness.view.ProgDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StoreActivity extends NetBaseActivity implements OnClickListener,OnUploadProcessListener{
	/**
	 * imgzheng, imgjing and imgpu toggle the three price groups; deleteImg1 to deleteImg6 each
	 * remove the image at their own index from urlList.
	 */
	private ImageView storeback,imgzheng,imgjing,imgpu,imger,deleteImg1, deleteImg2, deleteImg3,deleteImg4, deleteImg5, deleteImg6;
	private Intent intent,intent_album;
	private RelativeLayout rlstoreall,plus_rlay;
	private TextView storename;
	private Button btnstore;
	/**
	 * Price fields in fixed order: etone to etthree belong to imgzheng, etfour to etsix to
	 * imgjing, and etseven to etnine to imgpu, matching indexes 0 to 8 of the server price list.
	 */
	private EditText etone,ettwo,etthree,etfour,etfive,etsix,etseven,eteight,etnine;
	private String name="";//传过来的值
	/**
	 * A value of 1 means the group is enabled and its fields are sent; 0 means it is off and "0"
	 * is sent for all three. Every group starts at 1, and getmanage may set it to 0.
	 */
	private int choosezheng=1,choosejing=1,choosepu=1;
	private String cleanprice="";
	/**
	 * Per-group validation results from the last save click; all three must be true before
	 * updateManage is called.
	 */
	private boolean one=true,two=true,three=true;
	private final String TAG_COMMENT_PUBLISH = "comment_publish";
	
	/**
	 * The image URL array string that updateManage rebuilds from urlList on every save.
	 */
	private String evaluateImages = "";
	
    private final String TAG = "TAG";
    private final String manageTag = "TTT";
    private final String helpTag = "WWW";
    private Context mContext;
    private View parentView;
    /**
     * Each request is kept in a field so onDestroy can cancel it if it is still pending.
     */
    private GsonPostRequest<GetBaseBean> mRequest;
    private GsonPostRequest<Getbusiness_manage> manageRequest;
    private GsonPostRequest<GetHelp> web;
    private RequestQueue mVolleyQueue;
	
	
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private RelativeLayout plusRLay;
	private RelativeLayout imgRLay1, imgRLay2, imgRLay3,imgRLay4,imgRLay5,imgRLay6;
	private ImageView imgImg1, imgImg2, imgImg3,imgImg4, imgImg5, imgImg6;
	
	
	/**
	 * urlList holds the server URLs shown in the six slots; getmanage replaces it and the upload
	 * handler appends to it. fileList holds the local paths queued for upload, and urlimg is only
	 * initialised here.
	 */
	private ArrayList<String> urlList;
	private ArrayList<String> fileList;
	private ArrayList<String> urlimg;
	
	/**
	 * One image target per slot, each sized to 130dp square in setview.
	 */
	HackyImageViewAware aImageAware1;
	HackyImageViewAware aImageAware2;
	HackyImageViewAware aImageAware3;
	HackyImageViewAware aImageAware4;
	HackyImageViewAware aImageAware5;
	HackyImageViewAware aImageAware6;
	
	
	/**
	 * Directory for the downscaled copies made by handlePic, computed once when the class is
	 * loaded.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HemaBrush/Portrait/";
	/**
	 * Camera output file name, set by getCameraTempFile before the camera starts and read back in
	 * onActivityResult to find the photo.
	 */
	private static String fileName;
	private String protraitPath;
	
	/**
	 * Index into fileList of the upload in progress; reset on each plus click and advanced by the
	 * upload handler.
	 */
	private int pos = 0;
	private ProgDialog mProgDialog;
	private UploadUtil uploadUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_store, null);
		setContentView(parentView);
		mContext=StoreActivity.this;
		mVolleyQueue = MyVolley.getRequestQueue();
		uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		
		urlList = new ArrayList<String>();
		fileList = new ArrayList<String>();
		urlimg = new ArrayList<String>();
		setview();
	}
	
	/**
	 * Binds every view, starts the store data fetch, wires all clicks to mListener, and builds the
	 * bottom popup for choosing camera or album.
	 */
	private void setview(){
		etone=(EditText) findViewById(R.id.etone);
		ettwo=(EditText) findViewById(R.id.ettwo);
		etthree=(EditText) findViewById(R.id.etthree);
		etfour=(EditText) findViewById(R.id.etfour);
		etfive=(EditText) findViewById(R.id.etfive);
		etsix=(EditText) findViewById(R.id.etsix);
		etseven=(EditText) findViewById(R.id.etseven);
		eteight=(EditText) findViewById(R.id.eteight);
		etnine=(EditText) findViewById(R.id.etnine);
		storeback=(ImageView) findViewById(R.id.storeback);
		imgzheng=(ImageView) findViewById(R.id.imgzheng);
		imgjing=(ImageView) findViewById(R.id.imgjing);
		imgpu=(ImageView) findViewById(R.id.imgpu);
		imger=(ImageView) findViewById(R.id.imger);
		rlstoreall=(RelativeLayout) findViewById(R.id.rlstoreall);
		plus_rlay=(RelativeLayout) findViewById(R.id.plus_rlay);
		storename=(TextView) findViewById(R.id.storename);
		btnstore=(Button) findViewById(R.id.btnstore);
		
        // The fetch is asynchronous, and its response arrives on the main thread after setview
        // returns, so the views it fills are already bound.
        getmanage();
       
        intent=getIntent();
        // The store name comes from the launching intent's "name" extra and is shown as the title.
        name=intent.getStringExtra("name");
        storename.setText(name);
        storeback.setOnClickListener(mListener);
        rlstoreall.setOnClickListener(mListener);
        imgzheng.setOnClickListener(mListener);
        imgjing.setOnClickListener(mListener);
        imgpu.setOnClickListener(mListener);
        btnstore.setOnClickListener(mListener);
        plus_rlay.setOnClickListener(mListener);
        
        imger.setOnClickListener(mListener);
        plusRLay = (RelativeLayout) findViewById(R.id.plus_rlay);
        plusRLay.setOnClickListener(mListener);
        imgRLay1 = (RelativeLayout) findViewById(R.id.img_rlay1);
        imgRLay2 = (RelativeLayout) findViewById(R.id.img_rlay2);
        imgRLay3 = (RelativeLayout) findViewById(R.id.img_rlay3);
        
        
        
        imgRLay4 = (RelativeLayout) findViewById(R.id.img_rlay4);
        imgRLay5 = (RelativeLayout) findViewById(R.id.img_rlay5);
        imgRLay6 = (RelativeLayout) findViewById(R.id.img_rlay6);
        imgImg1 = (ImageView) findViewById(R.id.img1);
        
        
        imgImg2 = (ImageView) findViewById(R.id.img2);
        imgImg3 = (ImageView) findViewById(R.id.img3);
        
        imgImg4 = (ImageView) findViewById(R.id.img4);
        imgImg5 = (ImageView) findViewById(R.id.img5);
        imgImg6 = (ImageView) findViewById(R.id.img6);
        // Each thumbnail target is told its size up front so asyncLoadImageBigList can decode at
        // 130dp instead of full resolution.
        aImageAware1 = new HackyImageViewAware(imgImg1, Utils.dip2px(mContext, 130), Utils.dip2px(mContext, 130));
        aImageAware2 = new HackyImageViewAware(imgImg2, Utils.dip2px(mContext, 130), Utils.dip2px(mContext, 130));
        aImageAware3 = new HackyImageViewAware(imgImg3, Utils.dip2px(mContext, 130), Utils.dip2px(mContext, 130));
        aImageAware4 = new HackyImageViewAware(imgImg4, Utils.dip2px(mContext, 130), Utils.dip2px(mContext, 130));
        aImageAware5 = new HackyImageViewAware(imgImg5, Utils.dip2px(mContext, 130), Utils.dip2px(mContext, 130));
        aImageAware6 = new HackyImageViewAware(imgImg6, Utils.dip2px(mContext, 130), Utils.dip2px(mContext, 130));
        deleteImg1 = (ImageView) findViewById(R.id.deleteimg1);
		deleteImg1.setOnClickListener(mListener);
        deleteImg2 = (ImageView) findViewById(R.id.deleteimg2);
		deleteImg2.setOnClickListener(mListener);
        deleteImg3 = (ImageView) findViewById(R.id.deleteimg3);
		deleteImg3.setOnClickListener(mListener);
		
		
		
		deleteImg4 = (ImageView) findViewById(R.id.deleteimg4);
		deleteImg4.setOnClickListener(mListener);
        deleteImg5 = (ImageView) findViewById(R.id.deleteimg5);
		deleteImg5.setOnClickListener(mListener);
        deleteImg6 = (ImageView) findViewById(R.id.deleteimg6);
		deleteImg6.setOnClickListener(mListener);
        
        // A focusable, outside-touchable popup with a background drawable, so touching outside it
        // or pressing back dismisses it.
        pop = new PopupWindow(mContext);
        View popview = getLayoutInflater()
		.inflate(R.layout.item_popupwindows, null);
        
        ll_popup = (LinearLayout) popview.findViewById(R.id.ll_popup);

		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popview);

		RelativeLayout parent = (RelativeLayout) popview.findViewById(R.id.parent);
		Button cameraButton = (Button) popview.findViewById(R.id.item_popupwindows_camera);
		Button photoButton = (Button) popview.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) popview.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the popup's dimmed parent area behaves like cancel.
		parent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick (View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cameraButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick (View v) {
				// Starts the camera before dismissing; the result comes back through
				// onActivityResult with request code 1.
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		photoButton
		.setOnClickListener(new View.OnClickListener() {// 在相册中选取
			
			@Override
			public void onClick(View v) {
				if (intent_album == null) {
					intent_album = new Intent(mContext,
							MultiImageChooserActivity.class);
				}
				// Limits the picker to the free slots, for example 6 - 2 images already shown = 4
				// more.
				intent_album.putExtra("MaxSize", 6-urlList.size());
				// The picker result is matched in onActivityResult by its result code
				// RESULT_CODE_OK, not by the request code 100.
				startActivityForResult(intent_album, 100);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick (View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	@Override
    protected void onDestroy() {
        if (mVolleyQueue != null) {
            mVolleyQueue.cancelAll(TAG_COMMENT_PUBLISH);
        }
        if (manageRequest != null) {
            manageRequest.cancel();
        }
        if (mRequest != null) {
            mRequest.cancel();
        }
        if (web != null) {
            web.cancel();
        }
        stopProgressDialog();
        super.onDestroy();
    }
	
	/**
	 * Posts the user id and, on result "1", loads the images and nine prices into the screen. Any
	 * other result toasts the server message.
	 */
	public void getmanage(){
		String uid=Utils.getUserId(mContext);
		NetWorkStub networkstub=new NetWorkBuilder();
		manageRequest = new GsonPostRequest<Getbusiness_manage>("http://203.0.113.10/business_api/index.php/business_manage",
				Getbusiness_manage.class, networkstub.getbusinessmanage(uid),
                new Response.Listener<Getbusiness_manage>() {
                    @Override
                    public void onResponse(Getbusiness_manage response) {
                    	try {
							
						
                    	if (response.getResult() != null
								&& !response.getResult().equals("")
								&& response.getResult().equals("1")) {
								
								// Replaces the local list with the server's, so images picked
								// before the response arrives are dropped from urlList.
								urlList = (ArrayList<String>) response.getData().getBusiness_images();
								showImg();
								
								// Assumes the price list has at least nine entries in group order;
								// fewer entries throw, and the catch below turns that into a
								// toast.
								String one=response.getData().getBusiness_price().get(0).getBusiness_price();
				                String two=response.getData().getBusiness_price().get(1).getBusiness_price();
				                String three=response.getData().getBusiness_price().get(2).getBusiness_price();
				                String four=response.getData().getBusiness_price().get(3).getBusiness_price();
				                String five=response.getData().getBusiness_price().get(4).getBusiness_price();
				                String six=response.getData().getBusiness_price().get(5).getBusiness_price();
				                String seven=response.getData().getBusiness_price().get(6).getBusiness_price();
				                String eight=response.getData().getBusiness_price().get(7).getBusiness_price();
				                String nine=response.getData().getBusiness_price().get(8).getBusiness_price();
				                // A group is switched off only when all three of its values are
				                // exactly "0.00"; a value such as "0" or "0.0" keeps it on.
				                if(one.equals("0.00")&&two.equals("0.00")&three.equals("0.00")){
				                	imgzheng.setBackgroundResource(R.drawable.no);
				                	etone.setEnabled(false);
				                	ettwo.setEnabled(false);
				                	etthree.setEnabled(false);
				                	choosezheng=0;
				                }
				                if(four.equals("0.00")&&five.equals("0.00")&six.equals("0.00")){
				                	imgjing.setBackgroundResource(R.drawable.no);
				                	etfour.setEnabled(false);
				                	etfive.setEnabled(false);
				                	etsix.setEnabled(false);
				                	choosejing=0;
				                }
				                if(eight.equals("0.00")&&seven.equals("0.00")&nine.equals("0.00")){
				                	imgpu.setBackgroundResource(R.drawable.no);
				                	etseven.setEnabled(false);
				                	etnine.setEnabled(false);
				                	eteight.setEnabled(false);
				                	choosepu=0;
				                }
								
				                // All nine fields are filled whether or not their group is
				                // switched off, so disabled groups show their stored zeros.
				                etone.setText(response.getData().getBusiness_price().get(0).getBusiness_price());
				            	ettwo.setText(response.getData().getBusiness_price().get(1).getBusiness_price());
				            	etthree.setText(response.getData().getBusiness_price().get(2).getBusiness_price());
				            	etfour.setText(response.getData().getBusiness_price().get(3).getBusiness_price());
				            	etfive.setText(response.getData().getBusiness_price().get(4).getBusiness_price());
				            	etsix.setText(response.getData().getBusiness_price().get(5).getBusiness_price());
				            	etseven.setText(response.getData().getBusiness_price().get(6).getBusiness_price());
				            	eteight.setText(response.getData().getBusiness_price().get(7).getBusiness_price());
				            	etnine.setText(response.getData().getBusiness_price().get(8).getBusiness_price());
								
						} else {
								Utils.toast(mContext, response.getMsg()
										.toString());
						}
                    	}catch (Exception e) {
                    		// Reached on any parse failure, such as null data or a short price
                    		// list; it shows the server message instead.
                    		Utils.toast(mContext, response.getMsg());
					}
                    	
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// MyVolleyError turns the Volley error into text for the toast, and any
                    	// open progress dialog is closed.
                    	MyVolleyError aMyVolleyError = new MyVolleyError();
						Utils.toast(mContext,
								aMyVolleyError.getError(error));
                        stopProgressDialog();
                    }
                }
        );
		manageRequest.setTag(manageTag);
		mVolleyQueue.add(manageRequest);
		
	}
	
	
	
	/**
	 * Builds a quoted array of the current image URLs and posts it with the user id and the price
	 * string. On result "1" it toasts and finishes the activity.
	 */
	public void updateManage(String price){		
		// 检测是否有图片
		evaluateImages = "[]";
	    if (urlList != null && urlList.size() > 0) {
	            evaluateImages = "";
	            // For example, urlList [a, b] gives "a" and then "a","b", which is wrapped to
	            // ["a","b"]. URLs are inserted as they are, with no escaping.
	            for (int i = 0; i < urlList.size(); i++) {
	                if (i == 0) {
	                    evaluateImages = "\"" + urlList.get(i) + "\"";
	                } else {
	                    evaluateImages = evaluateImages + ",\"" + urlList.get(i) + "\"";
	                }
	            }
	            evaluateImages = "[" + evaluateImages + "]";
	        }
	    
		String uid=Utils.getUserId(mContext);
		NetWorkStub networkstub=new NetWorkBuilder();
		 mRequest = new GsonPostRequest<GetBaseBean>("http://203.0.113.10/business_api/index.php/business_manage_update",
				 GetBaseBean.class, networkstub.getbusinessmanageupdate(uid,evaluateImages,price),
                new Response.Listener<GetBaseBean>() {
                    @Override
                    public void onResponse(GetBaseBean response) {
                    	try {
							
						
                    	if (response.getResult() != null
								&& !response.getResult().equals("")
								&& response.getResult().equals("1")) {
								Utils.toast(mContext, "店面管理修改成功");
								finish();	
								
						} else {
								Utils.toast(mContext, response.getMsg()
										.toString());
						}
                    	}catch (Exception e) {
                    		Utils.toast(mContext, response.getMsg());
					}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	MyVolleyError aMyVolleyError = new MyVolleyError();
						Utils.toast(mContext,
								aMyVolleyError.getError(error));
                        stopProgressDialog();
                    }
                }
        );
		 mRequest.setTag(TAG);
		 mVolleyQueue.add(mRequest);
		
	}
	/**
	 * Fetches the help page address and opens MessageAllActivity with it as the "url" extra.
	 */
	public void getweb(){
		String uid=Utils.getUserId(mContext);
		NetWorkStub networkstub=new NetWorkBuilder();
		web = new GsonPostRequest<GetHelp>("http://203.0.113.10/business_api/index.php/help",
				GetHelp.class, networkstub.gethelp(uid),
                new Response.Listener<GetHelp>() {
                    @Override
                    public void onResponse(GetHelp response) {
                    	try {
							
						
                    	if (response.getResult() != null
								&& !response.getResult().equals("")
								&& response.getResult().equals("1")) {
								
								 // Reuses the intent field, which by now has served its purpose of
								 // supplying the store name.
								 intent=new Intent(mContext,MessageAllActivity.class);
								 intent.putExtra("url", response.getData());
								 startActivity(intent);
								
						} else {
								Utils.toast(mContext, response.getMsg()
										.toString());
						}
                    	}catch (Exception e) {
                    		Utils.toast(mContext, "解析失败,请重试");
					}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	MyVolleyError aMyVolleyError = new MyVolleyError();
						Utils.toast(mContext,
								aMyVolleyError.getError(error));
                        stopProgressDialog();
                    }
                }
        );
		web.setTag(helpTag);
		mVolleyQueue.add(web);
		
	}
	/**
	 * Single click handler for every view in the screen, dispatched on view id.
	 */
	private OnClickListener mListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlstoreall://进入所有商品分类
				intent=new Intent(StoreActivity.this,StoreAllActivity.class);
				startActivity(intent);
				break;
			case R.id.imgzheng://整的选择或不选择
				// Flips the group state: 0 enables the three fields with the yes background, and 1
				// disables them with the no background. The same pattern is used for imgjing and
				// imgpu.
				if(choosezheng==0){
					imgzheng.setBackgroundResource(R.drawable.yes);
					etone.setEnabled(true);
					ettwo.setEnabled(true);
					etthree.setEnabled(true);
					choosezheng=1;
				}else if(choosezheng==1){
					imgzheng.setBackgroundResource(R.drawable.no);
					etone.setEnabled(false);
					ettwo.setEnabled(false);
					etthree.setEnabled(false);
					choosezheng=0;
				}
				break;
			

			case R.id.imger://点问号进入帮助页
				getweb();
				break;
			case R.id.storeback:
				finish();
				break;
				
			case R.id.plus_rlay:
				// Starts a new batch: pos returns to 0 and old queued paths are cleared so
				// commitPhoto uploads only the new picks.
				pos=0;
				fileList.clear();
				// Six is the slot count; at six or more the popup is not shown.
				if (urlList != null && urlList.size()>= 6) {
					Utils.toast(mContext, "最多选择6张图片");
					break;
				}
				ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;
			// Delete button k is only visible when at least k images are shown, so index k-1
			// exists. showImg then shifts the remaining images left.
			case R.id.deleteimg1:
				urlList.remove(0);
				showImg();
				break;
			case R.id.deleteimg2:
				urlList.remove(1);
				showImg();
				break;
            case R.id.deleteimg3:
            	urlList.remove(2);
				showImg();
				break;
            case R.id.deleteimg4:
            	urlList.remove(3);
				showImg();
            	break;
            case R.id.deleteimg5:
            	urlList.remove(4);
				showImg();
            	break;
            case R.id.deleteimg6:
            	urlList.remove(5);
				showImg();
            	break;
			case R.id.imgjing://精致的选择
				if(choosejing==0){
					imgjing.setBackgroundResource(R.drawable.yes);
					etfour.setEnabled(true);
					etfive.setEnabled(true);
					etsix.setEnabled(true);
					choosejing=1;
				}else if(choosejing==1){
					imgjing.setBackgroundResource(R.drawable.no);
					etfour.setEnabled(false);
					etfive.setEnabled(false);
					etsix.setEnabled(false);
					choosejing=0;
				}
				System.out.println("jingjing==="+choosejing);
				break;
			case R.id.imgpu://朴实的选择
				if(choosepu==0){
					imgpu.setBackgroundResource(R.drawable.yes);
					etseven.setEnabled(true);
					eteight.setEnabled(true);
					etnine.setEnabled(true);
					choosepu=1;
				}else if(choosepu==1){
					imgpu.setBackgroundResource(R.drawable.no);
					etseven.setEnabled(false);
					eteight.setEnabled(false);
					etnine.setEnabled(false);
					choosepu=0;
				}
				break;
			// Collects the nine prices, validates only the enabled groups, and posts them if all
			// three groups pass.
			case R.id.btnstore://店面管理保存接口
				String priceone=etone.getText().toString();
				String pricetwo=ettwo.getText().toString();
				String pricethree=etthree.getText().toString();
				String pricefour=etfour.getText().toString();
				String pricefive=etfive.getText().toString();
				String pricesix=etsix.getText().toString();
				String priceseven=etseven.getText().toString();
				String priceeight=eteight.getText().toString();
				String pricenine=etnine.getText().toString();
				
				if(choosezheng==1){
					// Rejects a group only when a field is exactly "0" or "0.00"; empty text or
					// "0.0" passes, and its toast is shown once per failing group.
					if (priceone.equals("0.00") || pricetwo.equals("0.00") || pricethree.equals("0.00")||priceone.equals("0")||pricetwo.equals("0")||pricethree.equals("0")) {
						Utils.toast(mContext, "请正确填写大于0的数字，价格不能为0");
						one=false;
					}else{
						one=true;
					}
				}else if(choosezheng==0){
					// A disabled group always sends "0" for its three prices and counts as valid.
					priceone="0";
					pricetwo="0";
					pricethree="0";
					one=true;
				}
				if(choosejing==1){
					if (pricefour.equals("0.00") || pricefive.equals("0.00") || pricesix.equals("0.00")||pricefour.equals("0")||pricefive.equals("0")||pricesix.equals("0")) {
						Utils.toast(mContext, "价格不能为0");
						two=false;
					}else{
						two=true;
					}
				}else if(choosejing==0){
					pricefour="0";
					pricefive="0";
					pricesix="0";
					two=true;
				}
				if(choosepu==1){
					if (priceseven.equals("0.00") || priceeight.equals("0.00") || pricenine.equals("0.00")||priceseven.equals("0")||priceeight.equals("0")||pricenine.equals("0")) {
						Utils.toast(mContext, "价格不能为0");
						three=false;
					}else{
						three=true;
					}
				}else if(choosepu==0){
					priceseven="0";
					priceeight="0";
					pricenine="0";
					three=true;
				}
				// For example, with only the first group enabled at 10, 20 and 30, this gives
				// ["10","20","30","0","0","0","0","0","0"].
				cleanprice = "[\"" + priceone + "\",\"" + pricetwo+ "\",\"" + pricethree+ "\",\"" + pricefour+ "\",\"" + pricefive+ "\",\"" + pricesix+ "\",\"" + priceseven+ "\",\"" + priceeight+ "\",\"" + pricenine+"\"]";
				if(one&&two&&three){
					updateManage(cleanprice);
				}
			System.out.println("cleanprice"+cleanprice);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Required by the OnClickListener interface but empty; no view is registered with the activity
	 * itself, only with mListener.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	// 拍照
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(openCameraIntent,
				1);
	}
	/**
	 * Creates the directory if needed and names the file by the current millisecond, keeping the
	 * name in fileName for onActivityResult.
	 */
	private Uri getCameraTempFile() {
		File savedir = new File(FileUtils.SDPATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		fileName = String.valueOf(System.currentTimeMillis()) + ".PNG";// 照片命名
		return Uri.fromFile(new File(FileUtils.SDPATH + fileName));
	}
	/**
	 * Handles two cases one after the other: request code 1 for the camera, then result code
	 * RESULT_CODE_OK for the multi-image picker.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 1:// 拍照返回
			File file = new File(FileUtils.SDPATH + fileName);
			// A cancelled capture leaves no file, so the method returns without uploading.
			if (file.exists()) {
				// The photo is indexed for the gallery, queued as the only entry of the new batch,
				// and sent to commitPhoto.
				updateGallery(FileUtils.SDPATH + fileName);
				FileUtil.name_index = 0;
				fileList.add(FileUtils.SDPATH + fileName);
				commitPhoto();
			} else {
				return;
			}

			break;
		}

		switch (resultCode) {
		case MultiImageChooserActivity.RESULT_CODE_OK:// 多图选择
			if (data != null) {
				// The picker returns its chosen paths in the "Files" list, and they are appended
				// to the batch cleared by the plus click.
				fileList.addAll(data.getStringArrayListExtra("Files"));
				commitPhoto();
			}
			break;
		}
	}
/**
 * Asks the media scanner to index the new photo so it appears in the gallery; the completion
 * callback does nothing.
 */
private void updateGallery(String filename) {// filename是我们的文件全名，包括后缀哦
		MediaScannerConnection.scanFile(mContext, new String[] { filename },
				null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}
/**
 * Runs on the main thread, where it was created, so it can update views. Only message 2, one
 * upload finished, is handled; messages 4 and 5 match no case and are ignored.
 */
@SuppressLint("HandlerLeak") private Handler handlerUpload=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:// 一张图片上传完成
			// A one-file batch ends here. Otherwise pos advances and the next file is sent, for
			// example after file 1 of 3 the message reads 2/3 and fileList.get(1) is uploaded.
			if (null == fileList || fileList.size() == 1) {
				stopProgressDialog();
			} else {
				pos++;
				if (pos < fileList.size()) {
					int position = pos+1;
					if (mProgDialog == null) {
						mProgDialog = ProgDialog.createDialog(mContext);
						mProgDialog.setMessage("正在上传"+position+"/"+fileList.size()+"...");
						mProgDialog.show();
					} else {
						mProgDialog.setMessage("正在上传"+position+"/"+fileList.size()+"...");
					}
					String fileKey = "photo";
					ArrayList<String> files = new ArrayList<String>();
					files.add(fileList.get(pos));
					Map<String, String> params = new HashMap<String, String>();
					// Each upload gets a fresh millisecond title and the same "photo" file key as
					// the first upload in commitPhoto.
					params.put("title", String.valueOf(System.currentTimeMillis()));
					uploadUtil.uploadFilePath(files, fileKey,
							"http://203.0.113.10/business_api/index.php/upload_pictures", params);
				
				}else{
					stopProgressDialog();
				}
			}
			
			// The reply is parsed after the next upload has already started. Uploads run one at a
			// time, so URLs are still appended in file order.
			if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE) {
				String result = msg.obj.toString();
				Gson gson = new Gson();
				PicUploadBaseBean upload  = gson.fromJson(result, new TypeToken<PicUploadBaseBean>() { }.getType());
				// Only result "1" with non-null data adds the returned small-picture URL; a failed
				// file is skipped and the chain goes on.
				if(upload.getResult() != null && upload.getResult().equals("1")) {
					if (upload.getData() != null) {
						String url = upload.getData().getPicUrlS();
						urlList.add(url);
						showImg();
					}
				}else {
					Utils.toast(mContext, upload.getMsg());
				}
			}else {
				Utils.toast(mContext, "上传图片失败");
			}
			break;
		}
		super.handleMessage(msg);
	}
};
@Override
public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = responseCode;
		msg.obj = message;
		handlerUpload.sendMessage(msg);
}

@Override
public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = 5;
		msg.arg1 = uploadSize;
		handlerUpload.sendMessage(msg);
}

@Override
public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = fileSize;
		handlerUpload.sendMessage(msg);
}
	
/**
 * Starts a batch upload. fileList must hold at least one path, because only the first downscaled
 * file is sent here and the handler sends the rest in turn.
 */
private void commitPhoto() {
	if (mProgDialog == null) {
		mProgDialog = ProgDialog.createDialog(mContext);
		mProgDialog.setMessage("正在保存...");
		mProgDialog.show();
	} else {
		mProgDialog.setMessage("正在保存...");
	}
    	
    	// Downscaling runs on the calling thread, and the queue is replaced by the new copies, so
    	// later uploads read the resized files.
    	ArrayList<String> fileListNew = handlePic(fileList);
    	fileList = fileListNew;
    	// The dialog already exists at this point, so this only shows it and keeps the earlier
    	// message.
    	startProgressDialog("正在上传1/" + fileList.size());
        String fileKey = "photo";
        ArrayList<String> files = new ArrayList<String>();
        files.add(fileList.get(0));
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", String.valueOf(System.currentTimeMillis()));
        uploadUtil.uploadFilePath(files, fileKey,
        		"http://203.0.113.10/business_api/index.php/upload_pictures", params);
}
	
    /**
     * For n images from 1 to 6, loads the first n URLs into slots 1 to n, shows those slots and
     * hides the rest. A null or empty list hides all six, and more than six changes nothing.
     */
    private void showImg() {
    	if (urlList != null && urlList.size() > 0) {
	        switch (urlList.size()) {
	        case 1:
	        	asyncLoadImageBigList(aImageAware1, urlList.get(0));
	            imgRLay1.setVisibility(View.VISIBLE);
	            imgRLay2.setVisibility(View.GONE);
	            imgRLay3.setVisibility(View.GONE);
	            imgRLay4.setVisibility(View.GONE);
	            imgRLay5.setVisibility(View.GONE);
	            imgRLay6.setVisibility(View.GONE);
	            break;
	        case 2:
	        	asyncLoadImageBigList(aImageAware1, urlList.get(0));
	        	asyncLoadImageBigList(aImageAware2, urlList.get(1));
	            imgRLay1.setVisibility(View.VISIBLE);
	            imgRLay2.setVisibility(View.VISIBLE);
	            imgRLay3.setVisibility(View.GONE);
	            imgRLay4.setVisibility(View.GONE);
	            imgRLay5.setVisibility(View.GONE);
	            imgRLay6.setVisibility(View.GONE);
	            break;
	        case 3:
	        	asyncLoadImageBigList(aImageAware1, urlList.get(0));
	        	asyncLoadImageBigList(aImageAware2, urlList.get(1));
	        	asyncLoadImageBigList(aImageAware3,  urlList.get(2));
	            imgRLay1.setVisibility(View.VISIBLE);
	            imgRLay2.setVisibility(View.VISIBLE);
	            imgRLay3.setVisibility(View.VISIBLE);
	            imgRLay4.setVisibility(View.GONE);
	            imgRLay5.setVisibility(View.GONE);
	            imgRLay6.setVisibility(View.GONE);
	            break;
	        case 4:
	        	asyncLoadImageBigList(aImageAware1, urlList.get(0));
	        	asyncLoadImageBigList(aImageAware2, urlList.get(1));
	        	asyncLoadImageBigList(aImageAware3,  urlList.get(2));
	        	asyncLoadImageBigList(aImageAware4,  urlList.get(3));
	            imgRLay1.setVisibility(View.VISIBLE);
	            imgRLay2.setVisibility(View.VISIBLE);
	            imgRLay3.setVisibility(View.VISIBLE);
	            imgRLay4.setVisibility(View.VISIBLE);
	            imgRLay5.setVisibility(View.GONE);
	            imgRLay6.setVisibility(View.GONE);
	            break;
	        case 5:
	        	asyncLoadImageBigList(aImageAware1, urlList.get(0));
	        	asyncLoadImageBigList(aImageAware2, urlList.get(1));
	        	asyncLoadImageBigList(aImageAware3,  urlList.get(2));
	        	asyncLoadImageBigList(aImageAware4,  urlList.get(3));
	        	asyncLoadImageBigList(aImageAware5,  urlList.get(4));
	            imgRLay1.setVisibility(View.VISIBLE);
	            imgRLay2.setVisibility(View.VISIBLE);
	            imgRLay3.setVisibility(View.VISIBLE);
	            imgRLay4.setVisibility(View.VISIBLE);
	            imgRLay5.setVisibility(View.VISIBLE);
	            imgRLay6.setVisibility(View.GONE);
	            break;
	        case 6:
	        	asyncLoadImageBigList(aImageAware1, urlList.get(0));
	        	asyncLoadImageBigList(aImageAware2, urlList.get(1));
	        	asyncLoadImageBigList(aImageAware3,  urlList.get(2));
	        	asyncLoadImageBigList(aImageAware4,  urlList.get(3));
	        	asyncLoadImageBigList(aImageAware5,  urlList.get(4));
	        	asyncLoadImageBigList(aImageAware6,  urlList.get(5));
	            imgRLay1.setVisibility(View.VISIBLE);
	            imgRLay2.setVisibility(View.VISIBLE);
	            imgRLay3.setVisibility(View.VISIBLE);
	            imgRLay4.setVisibility(View.VISIBLE);
	            imgRLay5.setVisibility(View.VISIBLE);
	            imgRLay6.setVisibility(View.VISIBLE);
	            break;

	        default:
	            break;
	        }
        } else {
            imgRLay1.setVisibility(View.GONE);
            imgRLay2.setVisibility(View.GONE);
            imgRLay3.setVisibility(View.GONE);
            imgRLay4.setVisibility(View.GONE);
            imgRLay5.setVisibility(View.GONE);
            imgRLay6.setVisibility(View.GONE);
        }
        
        
    }
    
    /**
     * Creates the dialog with the given text only if none exists; an existing dialog is just shown
     * again with its current message.
     */
    private void startProgressDialog(String s) {
		if (mProgDialog == null) {
			mProgDialog = ProgDialog.createDialog(this);
			mProgDialog.setMessage(s+"...");
		}
		mProgDialog.show();
	}
	
	/**
	 * Clearing the reference makes the next start or commit create a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (mProgDialog != null) {
			mProgDialog.dismiss();
			mProgDialog = null;
		}
	}
	/**
	 * Makes a smaller JPEG copy of each path and returns the copies in the same order as the
	 * input.
	 */
	private synchronized ArrayList<String> handlePic(ArrayList<String> fileList) {
		ArrayList<String> fileListNew = new ArrayList<String>();

		for (int i = 0; i < fileList.size(); i++) {
			String filepath = getCameraTempFilePath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the image bounds, without allocating pixels, to get the
			// height.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileList.get(i), options);
			options.inJustDecodeBounds = false;
			// The sample size aims for a height of about 200px, with a minimum of 1. For example,
			// a height of 3000 gives 15, which BitmapFactory rounds down to the power of two 8,
			// giving about 375px.
			int be = (int) (options.outHeight / 200f);
			if (be <= 0)
				be = 1;
			options.inSampleSize = be;
			Bitmap bitmap = BitmapFactory.decodeFile(fileList.get(i), options);
			// The copy is written at JPEG quality 80 and the bitmap is recycled right away to free
			// its pixel memory before the next file.
			saveBitmap(bitmap, filepath);
			fileListNew.add(filepath);
			if(null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return fileListNew;
	}
    @SuppressLint("SimpleDateFormat")
    private String getCameraTempFilePath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
        	Utils.showToast(mContext, "无法保存上传的图片，请检查SD卡是否挂载");
            return null;
        } 

        // A second-resolution date is followed by the full millisecond time, so several files made
        // within the same second get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        long time = System.currentTimeMillis();
        timeStamp = timeStamp+time;
        // 照片命名
        String cropFileName = "photo_camera" + timeStamp + ".jpg";
        // 照片存放的地址
        protraitPath = FILE_SAVEPATH + cropFileName;
        return protraitPath;
    }
    /**
     * Replaces any file at the path with a JPEG at quality 80. IO errors are only printed, so the
     * caller still lists the path.
     */
    private void saveBitmap(Bitmap bm, String picName) {
        try {
            File f = new File(picName);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
