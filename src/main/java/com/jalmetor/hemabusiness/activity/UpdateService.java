/*
 * Downloads an installer from the "url" extra into update.apk in the app's external files folder,
 * with an ongoing notification showing a progress bar. onStartCommand builds the notification and
 * starts a worker thread. The thread streams the file and posts progress and the final step to the
 * main thread through mHandler. On success the notification is removed and the system installer
 * opens; on failure a toast appears. Either way the service then stops itself.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包,通知栏显示进度,下载完成后打开安装界面
 */
public class UpdateService extends Service {

	private static final int NOTIFY_ID = 1001;
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	private RemoteViews mViews;
	/**
	 * Bound to the main looper, so notification updates and the install intent run on the UI
	 * thread rather than on the download thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		// A missing intent or an empty url stops the service at once, before any notification is
		// shown.
		if (url == null || url.length() == 0) {
			stopSelf();
			return START_NOT_STICKY;
		}
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mViews = new RemoteViews(getPackageName(), R.layout.update_downfile);
		mViews.setImageViewResource(R.id.ivLogo, R.drawable.ic_launcher);
		mBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContent(mViews).setOngoing(true);
		// Shows 0% right away, before the thread has read any bytes.
		showProgress(0);
		new Thread(new Runnable() {

			@Override
			public void run() {
				download(url);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void showProgress(int percent) {
		mViews.setProgressBar(R.id.pbDownload, 100, percent, false);
		mViews.setTextViewText(R.id.tvProcess, percent + "%");
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}

	private void download(String url) {
		final File apk = new File(getExternalFilesDir(null), "update.apk");
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength returns -1 when the server sends no length. In that case the
			// percent below stays 0 for the whole download.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int len, read = 0, shown = -1;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				read += len;
				// Example: with total 200000 and read 50000, 50000 * 100 / 200000 gives 25.
				final int percent = total > 0 ? read * 100 / total : 0;
				// Posts only when the whole-number percent changes. That caps updates at about 101
				// instead of one per 8 KB buffer.
				if (percent != shown) {
					shown = percent;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showProgress(percent);
						}
					});
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			done = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Copied into a final local so the posted Runnable can read it.
		final boolean ok = done;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Removed first so the ongoing notification does not outlive the download,
				// whatever the outcome.
				mNotificationManager.cancel(NOTIFY_ID);
				if (ok) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Required because the activity is started from a service, which has no task
					// of its own to launch into.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					Utils.toast(UpdateService.this, "下载失败");
				}
				stopSelf();
			}
		});
	}
}
