/*
 * Runs a single form screen that gathers a name, a number, a phone and three images, then posts
 * them as one request. Tapping an image sets imgTag and opens a bottom popup, which offers the
 * camera (request 1) or a one-image chooser (request 100). onActivityResult fills fileList and
 * calls commitPhoto, which downscales the image and hands it to UploadUtil. UploadUtil reports
 * back through the listener methods, which post messages to handlerUpload; that handler stores the
 * returned URL in the field chosen by imgTag. The submit button sends the form only once all three
 * URLs and the three text fields are non-empty.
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.GoJoin;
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

/**
 * Acts as the upload progress listener for the shared UploadUtil instance. The onClick override
 * has an empty body, and the views use mListener instead.
 */
public class JoinActivity extends NetBaseActivity implements OnClickListener, OnUploadProcessListener {
	
	//申请加盟
	private EditText joinname,joinnum,joinphone;
	private Button btnjoin;
	private ImageView joinback;
	//选择图片
	private ImageView imgzheng,imgfan,imgyingye;

	//选择图片的弹出窗口
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/** 请求队列 */
	private RequestQueue mVolleyQueue;
	private Context mContext;
	/** 请求标签 */
	private final String TAG = "TAG";
	private int pos = 0;

	// 表单请求
	private GsonPostRequest<GoJoin> mRequest;
	/**
	 * Each starts as an empty string rather than null, so the completeness check in mListener can
	 * call equals on them directly.
	 */
	private String zhengUrl="",fanUrl="",yingyeUrl="";
	//1 身份证正面  2 身份证反面  3 营业执照
	private int imgTag = 0;
	
	private View parentView;
	//-----多图片上传
	private ArrayList<String> fileList;
	// 上传工具类
	private UploadUtil uploadUtil;
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/HemaBrush/Portrait/";
	/**
	 * Static, and written by getCameraTempFile before the camera starts, so onActivityResult can
	 * rebuild the same path afterwards; it is cleared after a successful upload.
	 */
	private static String fileName;
	
	/**
	 * Holds the path of the most recent downscaled copy made by getCameraTempFilePath.
	 */
	private String protraitPath;
	private Intent intent_album;// 打开相册界面
	//----
	private ProgDialog mProgDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView=getLayoutInflater().inflate(R.layout.activity_join, null);
		setContentView(parentView);
		// Requests added to this queue are tagged with TAG.
		mVolleyQueue = MyVolley.getRequestQueue();
		// 获得实例对象
		uploadUtil = UploadUtil.getInstance();
		// The listener is set on a shared instance, so upload callbacks arrive at whichever
		// activity registered last.
		uploadUtil.setOnUploadProcessListener(this); // 设置进度监听
		fileList = new ArrayList<String>();
		setview();
	}
	
	

	/**
	 * mContext must be assigned first, because the popup and the later toasts and dialogs use it.
	 */
	private void setview() {
		mContext = this;
		joinback=(ImageView) findViewById(R.id.joinback);
		imgfan=(ImageView) findViewById(R.id.imgfan);
		imgzheng=(ImageView) findViewById(R.id.imgzheng);
		imgyingye=(ImageView) findViewById(R.id.imgyingye);
		joinname=(EditText) findViewById(R.id.joinname);
		joinnum=(EditText) findViewById(R.id.joinnum);
		joinphone=(EditText) findViewById(R.id.joinphone);
		btnjoin=(Button) findViewById(R.id.btnjoin);
		joinback.setOnClickListener(mListener);
		imgfan.setOnClickListener(mListener);
		imgzheng.setOnClickListener(mListener);
		imgyingye.setOnClickListener(mListener);
		btnjoin.setOnClickListener(mListener);
		//----------------
		pop = new PopupWindow(mContext);
		View popview = getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) popview.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popview);
		RelativeLayout parent = (RelativeLayout) popview.findViewById(R.id.parent);
		Button bt1 = (Button) popview.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) popview.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) popview.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The chooser intent is built once and reused; its extra is overwritten on every
				// tap.
				if (intent_album == null) {
					intent_album = new Intent(mContext,MultiImageChooserActivity.class);
				}
				// 索要选择的图片数量
				intent_album.putExtra("MaxSize", 1);
				startActivityForResult(intent_album, 100);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		//----------------
	}



	/**
	 * Each image case records which slot the next upload result belongs to before it shows the
	 * popup. That value stays set until another image is tapped.
	 */
	private OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.joinback: // 返回主界面		
				finish();
				break;
			case R.id.imgzheng:
				imgTag = 1;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.imgfan:
				imgTag = 2;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.imgyingye:
				imgTag = 3;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.btnjoin: //申请加盟	
				String name = joinname.getText().toString();
				String num = joinnum.getText().toString();
				String phone = joinphone.getText().toString();
				// The ID back and business-licence URLs are checked too, so the request is only
				// sent after all three uploads have succeeded.
				if(name.equals("")||num.equals("")||phone.equals("")||zhengUrl.equals("")||yingyeUrl.equals("")||fanUrl.equals("")){
					Utils.toast(mContext, "信息填写不完整");
				}else {
					goJoin(name,num,phone);
				}			
				break;
			default:
				break;

			}
		}
	};
	/**
	 * Shows the dialog, then queues an asynchronous POST; both listeners close the dialog before
	 * they show a toast.
	 */
	public void goJoin(String name,String num,String phone) {
		startProgressDialog("加载中");
		// Builds a JSON array text from the two ID images, for example zhengUrl "a.jpg" and fanUrl
		// "b.jpg" give ["a.jpg","b.jpg"]. The licence URL is passed as a separate argument.
		String images="[\""+zhengUrl+"\",\""+fanUrl+"\"]";
		NetWorkStub stub = new NetWorkBuilder();
		mRequest = new GsonPostRequest<GoJoin>("http://203.0.113.10/business_api/index.php/join", GoJoin.class,
				stub.getJoin(name,num,images,yingyeUrl, phone),
				new Response.Listener<GoJoin>() {
					@Override
					public void onResponse(GoJoin response) {
						stopProgressDialog();
						try {
							// Only a result of "1" counts as success. Any exception, such as a
							// null message, is caught and shown as a parse-failure toast.
							if (response.getResult() != null&& !response.getResult().equals("") && response.getResult().equals("1")) {
								Utils.toast(mContext, "申请加盟成功，我们会尽快回复！");
								finish();
							} else {
								Utils.toast(mContext, response.getMsg().toString());
							}
						} catch (Exception e) {
							Utils.toast(mContext, "解析失败,请重试");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						MyVolleyError aMyVolleyError = new MyVolleyError();
						Utils.toast(mContext, aMyVolleyError.getError(error));
					}
				});
		// The tag lets requests from this screen be found in the queue as a group.
		mRequest.setTag(TAG);
		mVolleyQueue.add(mRequest);
	}
	

	/**
	 * The camera writes the photo to the file that getCameraTempFile names, because the output URI
	 * is set on the intent.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());// 指定调用相机拍照后照片的储存路径
		startActivityForResult(openCameraIntent, 1);
	}
	private Uri getCameraTempFile() {
		File savedir = new File(FileUtils.SDPATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		String timeStamp = String.valueOf(System.currentTimeMillis());
		// Uses the millisecond clock as the name, for example 1700000000000.PNG, and keeps it in
		// the static fileName for onActivityResult.
		fileName = timeStamp + ".PNG";
		return Uri.fromFile(new File(FileUtils.SDPATH + fileName));

	}

	// 拍照和调用系统相册取照片
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the camera request, the file's existence is the success test, so a cancelled
		// capture, which leaves no file, returns without uploading.
		switch (requestCode) {
		case 1: // 调用系统相机返回
			fileList = new ArrayList<String>();
			File file = new File(FileUtils.SDPATH + fileName);
			if (file.exists()) {
				updateGallery(FileUtils.SDPATH + fileName);
				FileUtil.name_index = 0;
				fileList.add(FileUtils.SDPATH + fileName);
				commitPhoto();
			} else {
				return;
			}
			break;
		}
		// This switch runs after the camera case too, and it handles chooser results by their
		// result code alone; the chooser returns the paths in the "Files" extra.
		switch (resultCode) {
		case MultiImageChooserActivity.RESULT_CODE_OK:
			if (data != null) {
				fileList = new ArrayList<String>();
				fileList.addAll(data.getStringArrayListExtra("Files"));
				commitPhoto();
			}
			break;
		}
	}

	/**
	 * Only the first processed path is uploaded, under the form key "photo", with a millisecond
	 * "title" parameter. handlePic makes a downscaled copy first, so the original file is never
	 * sent.
	 */
	private void commitPhoto() {
		startProgressDialog("正在上传");
		ArrayList<String> fileListNew;
		fileListNew = handlePic(fileList);
		ArrayList<String> files = new ArrayList<String>();
		files.add(fileListNew.get(0));
		String fileKey = "photo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", String.valueOf(System.currentTimeMillis()));
		uploadUtil.uploadFilePath(files, fileKey, "http://203.0.113.10/business_api/index.php/upload_pictures",params);
	}

	/**
	 * Asks the media scanner to index the new photo so it shows up in the gallery; the completion
	 * callback does nothing.
	 */
	private void updateGallery(String filename) {
		MediaScannerConnection.scanFile(mContext, new String[] { filename }, null,new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		
	}

	// 实时更新UI线程
		private Handler handlerUpload = new Handler() {

			// The handler is created with the activity on the main thread, so the view updates
			// below run there whatever thread UploadUtil calls back on. Only what == 2 is handled
			// here.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2: // 照片上传完成
					stopProgressDialog();
					// A non-success code gives a generic failure toast without parsing message.
					if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE) {
							String result = msg.obj.toString();
							Gson gson = new Gson();
							PicUploadBaseBean upload = gson.fromJson(result,new TypeToken<PicUploadBaseBean>() {}.getType());
							// The server reply is parsed as JSON; on result "1" with data, the
							// short URL goes to the slot chosen by imgTag and is shown in a 60dp
							// preview. With imgTag 0, no slot is filled.
							if (upload.getResult() != null&& upload.getResult().equals("1")) {
								if(upload.getData() != null) {
									String url = upload.getData().getPicUrlS();
									if (imgTag == 1) {
										zhengUrl = url;
										HackyImageViewAware aImageAware = new HackyImageViewAware(imgzheng,Utils.dip2px(mContext, 60), Utils.dip2px(mContext, 60));
										asyncLoadImageZheng(aImageAware,zhengUrl);
									} else if (imgTag == 2) {
										fanUrl = url;
										HackyImageViewAware aImageAware = new HackyImageViewAware(imgfan,Utils.dip2px(mContext, 60), Utils.dip2px(mContext, 60));
										asyncLoadImageFan(aImageAware, fanUrl);
									} else if (imgTag == 3) {
										yingyeUrl = url;
										HackyImageViewAware aImageAware = new HackyImageViewAware(imgyingye,Utils.dip2px(mContext, 60), Utils.dip2px(mContext, 60));
										 asyncLoadImageYing(aImageAware, yingyeUrl);
									}
									// Clearing these only after a stored result means the paths
									// stay as they were after a failed upload.
									fileName = "";
									fileList.clear();
								}
							}else {
								Utils.toast(mContext,upload.getMsg());
							}
					}else {
						Utils.toast(mContext, "上传图片失败");
					}
					break;
				}
				// Messages 4 and 5, from initUpload and onUploadProcess, reach this point without
				// any other action.
				super.handleMessage(msg);
			}
		};
		
		@Override
		public void onUploadDone(int responseCode, String message) {
			// Moves the upload result onto the handler, with the response code in arg1 and the
			// reply text in obj.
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
		 * Reuses the dialog if it still exists and only replaces its message, so two starts in a
		 * row share one dialog.
		 */
		private void startProgressDialog(String s) {
			if (mProgDialog == null){
				mProgDialog = ProgDialog.createDialog(mContext);
			}
			mProgDialog.setMessage(s+ "...");
			mProgDialog.show();
		}

		/**
		 * 关闭加载对话框
		 */
		private void stopProgressDialog() {
			// Setting the field to null makes the next startProgressDialog build a new dialog.
			if (mProgDialog != null) {
				mProgDialog.dismiss();
				mProgDialog = null;
			}
		}
		
		/**
		 * 图片处理
		 * 
		 * @param fileList
		 * @return
		 */
		private  synchronized ArrayList<String> handlePic(ArrayList<String> fileList) {
			// Each input gets a new timestamped output path, and the output list keeps the same
			// order as the input list.
			ArrayList<String> fileListNew = new ArrayList<String>();
			// 修改所有文件大小
			for (int i = 0; i < fileList.size(); i++) {
				String filepath = getCameraTempFilePath();
				// 先得到原图、和图片的属性
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// 得到图片的大小，可能很大
				BitmapFactory.decodeFile(fileList.get(i), options);
				options.inJustDecodeBounds = false;
				final int ksize = 200;
				// The first decode reads only the bounds; the sample size is the height divided by
				// 200. For example, a 3000px-tall image gives 15, while a 150px image gives 0,
				// which is raised to 1.
				int be = (int) (options.outHeight / (float) ksize);
				if (be <= 0)
					be = 1;
				options.inSampleSize = be;
				// 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
				Bitmap bitmap1 = BitmapFactory.decodeFile(fileList.get(i),
						options);
				// The scaled bitmap is written as JPEG and then recycled right away, to free its
				// memory before the next file.
				saveBitmap(bitmap1, filepath);
				fileListNew.add(filepath);
				if (bitmap1 != null && !bitmap1.isRecycled()) {
					bitmap1.recycle();
				}
			}
			return fileListNew;
		}
		/**
		 * 图片返回地址
		 * 
		 * @return
		 */
		@SuppressLint("SimpleDateFormat")
		private String getCameraTempFilePath() {
			// Without mounted external storage, a toast is shown and null is returned instead of a
			// path.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				File savedir = new File(FILE_SAVEPATH);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}

				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				// 照片命名
				long time = System.currentTimeMillis();
				// The name joins a second-resolution date stamp with the millisecond clock, so two
				// calls within the same second still get different names.
				timeStamp = timeStamp + time;
				String cropFileName = "photo_camera" + timeStamp + ".jpg";

				// 压缩后图片的绝对路径
				protraitPath = FILE_SAVEPATH + cropFileName;
			} else {
				Utils.showToast(mContext, "无法保存上传的图片，请检查SD卡是否挂载");
				return null;
			}
			return protraitPath;
		}
		/**
		 * 保存BItmap
		 * 
		 * @param bm
		 * @param picName
		 */
		private void saveBitmap(Bitmap bm, String picName) {
			try {
				File f = new File(picName);// 新建图片文件
				// Deleting the old file first makes sure the new JPEG is written over a fresh
				// file.
				if (f.exists()) {// 如果文件存在
					f.delete();// 删除文件
				}
				FileOutputStream out = new FileOutputStream(f);
				// Quality 80 of 100. Errors from opening or writing the file are only printed, so
				// the caller still gets the path back.
				bm.compress(Bitmap.CompressFormat.JPEG, 80, out);// 压缩图片并保存
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
					e.printStackTrace();
			}

		}
}
