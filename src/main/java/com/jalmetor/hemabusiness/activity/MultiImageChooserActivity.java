/*
 * Lets the user pick gallery images up to a cap and returns their file paths to the caller.
 * onCreate reads the cap, wires up the grid and the button, then queries the media store into
 * imagePaths. Each tap toggles a path in selectedPaths, and the adapter redraws every checkmark
 * from that list. Confirming with nothing selected returns RESULT_CANCELED; otherwise a copy of
 * the selection goes back under "Files" with result code 100.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalmetor.hemabusiness.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 从相册里选多张图片。
 * 传入 int 型 "MaxSize"（最多选几张），点确定后 setResult(100)，选中的路径放在 "Files" 里。
 */
public class MultiImageChooserActivity extends Activity {

	/** 选好图片返回的 resultCode */
	public static final int RESULT_CODE_OK = 100;

	private Context mContext;
	private GridView gridview;
	private Button btn_ok;
	/**
	 * The selection cap from the "MaxSize" extra. It is 9 when the caller passes none.
	 */
	private int maxSize;
	private ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * The chosen paths in tap order. Each path appears at most once, because toggle removes a path
	 * that is already present instead of adding it again.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_gridnew);
		mContext = this;
		maxSize = getIntent().getIntExtra("MaxSize", 9);
		// setview must run first, because loadImages calls notifyDataSetChanged on the adapter
		// that setview creates.
		setview();
		loadImages();
	}

	private void setview() {
		gridview = (GridView) findViewById(R.id.gridview);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		adapter = new ImageAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(position);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedPaths.size() == 0) {
					// 没选图片，当作取消
					setResult(RESULT_CANCELED);
				} else {
					Intent data = new Intent();
					// The result carries a copy, so it does not share the activity's own list.
					data.putStringArrayListExtra("Files", new ArrayList<String>(selectedPaths));
					setResult(RESULT_CODE_OK, data);
				}
				finish();
			}
		});
	}

	/** 查询手机里的图片，新的在前 */
	private void loadImages() {
		imagePaths.clear();
		// The query runs on the UI thread and asks only for the DATA column, the file path, so
		// index 0 below is that path. Sorting by DATE_ADDED descending puts the newest images
		// first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				imagePaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Deselecting always succeeds. Selecting is refused with a toast once the count reaches
	 * maxSize. For example, with maxSize 3 and three images chosen, a fourth new tap changes
	 * nothing, while tapping a chosen one frees a slot.
	 */
	private void toggle(int position) {
		String path = imagePaths.get(position);
		if (selectedPaths.contains(path)) {
			selectedPaths.remove(path);
		} else {
			if (selectedPaths.size() >= maxSize) {
				Toast.makeText(mContext, "最多选择" + maxSize + "张", Toast.LENGTH_SHORT).show();
				return;
			}
			selectedPaths.add(path);
		}
		adapter.notifyDataSetChanged();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the two child views only for new rows. Recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.image_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image1);
				holder.isselected = (ImageView) convertView.findViewById(R.id.isselected1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = imagePaths.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, holder.image);
			// The mark is set on every bind because a recycled row still shows the previous row's
			// mark.
			holder.isselected.setImageResource(selectedPaths.contains(path) ? R.drawable.image_selected_ok
					: R.drawable.image_selected_no);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView image;
		ImageView isselected;
	}
}
