/*
 * Sends local files, plus optional text fields, as one multipart/form-data POST on a new
 * background thread, and reports through a listener. uploadFilePath checks every path on the
 * calling thread. toUploadFile then totals the sizes and streams the field parts, each file part
 * and the closing boundary, reporting progress as it goes. The final status comes through
 * sendMessage with one of the three codes. Early file-missing results are delivered on the
 * caller's thread; everything else runs on the upload thread.
 */
package com.jalmetor.hemabusiness.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 用 multipart/form-data 上传文件，在后台线程里执行，结果通过 OnUploadProcessListener 回调
 */
public class UploadUtil {

	/** 上传成功，message 是服务器返回的内容 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 请求失败，message 是原因 */
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final String TAG = "UploadUtil";
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static final String CHARSET = "UTF-8";

	/**
	 * The single shared instance. Its listener field is shared by all callers, and each upload
	 * reads it only when it starts.
	 */
	private static UploadUtil uploadUtil;

	/**
	 * Timeouts in milliseconds: 30 s to read and 10 s to connect.
	 */
	private int readTimeOut = 30 * 1000;
	private int connectTimeout = 10 * 1000;
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (null == uploadUtil) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传文件
	 * 
	 * @param filePaths 本地文件路径，每个都用 fileKey 作为表单字段名
	 * @param fileKey 文件的表单字段名
	 * @param RequestURL 上传地址
	 * @param param 普通表单字段，可以为 null
	 */
	public void uploadFilePath(ArrayList<String> filePaths, final String fileKey,
			final String RequestURL, final Map<String, String> param) {
		// 监听器在开始时取定，上传途中换监听器不影响这一次
		final OnUploadProcessListener listener = onUploadProcessListener;
		// A null or empty list reports code 2 and starts no thread.
		if (filePaths == null || filePaths.size() == 0) {
			sendMessage(listener, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		final List<File> files = new ArrayList<File>();
		for (int i = 0; i < filePaths.size(); i++) {
			String path = filePaths.get(i);
			File file = path == null ? null : new File(path);
			// One missing path, or a path that is not a regular file, aborts the whole batch
			// before anything is sent. For example, if the second of three paths is a folder,
			// nothing is uploaded.
			if (file == null || !file.isFile()) {
				sendMessage(listener, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
				return;
			}
			files.add(file);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(files, fileKey, RequestURL, param, listener);
			}
		}, TAG).start();
	}

	private void toUploadFile(List<File> files, String fileKey, String RequestURL,
			Map<String, String> param, OnUploadProcessListener listener) {
		// A random UUID with the dashes removed, 32 hex characters, is used as the boundary
		// because it is unlikely to appear in the file data.
		String boundary = UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			long fileSize = 0;
			for (int i = 0; i < files.size(); i++) {
				fileSize += files.get(i).length();
			}
			if (listener != null) {
				listener.initUpload((int) fileSize);
			}

			URL url = new URL(RequestURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(readTimeOut);
			conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Chunked mode with the default chunk size streams the body instead of buffering all
			// of it, so no Content-Length is needed up front.
			conn.setChunkedStreamingMode(0);

			OutputStream out = conn.getOutputStream();
			// All text fields are written before any file part.
			out.write(buildParams(param, boundary).getBytes(CHARSET));
			int uploaded = 0;
			int reported = 0;
			byte[] buffer = new byte[4096];
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				StringBuilder head = new StringBuilder();
				head.append(PREFIX).append(boundary).append(LINE_END);
				head.append("Content-Disposition: form-data; name=\"").append(fileKey)
						.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
				// Each part gets its own type, guessed from its file name.
				head.append("Content-Type: ").append(contentType(file.getName())).append(LINE_END);
				head.append(LINE_END);
				out.write(head.toString().getBytes(CHARSET));
				InputStream is = new FileInputStream(file);
				try {
					int len;
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						uploaded += len;
						// 每 32K 报一次进度，不要太频繁
						if (listener != null && uploaded - reported >= 32 * 1024) {
							reported = uploaded;
							listener.onUploadProcess(uploaded);
						}
					}
				} finally {
					is.close();
				}
				// After each file, reports any progress not yet sent, so the last call reports the
				// full total. For example, a 10 KB file never reaches 32 KB inside the loop, so
				// this line reports 10240 once.
				if (listener != null && uploaded != reported) {
					reported = uploaded;
					listener.onUploadProcess(uploaded);
				}
				// The CRLF that ends this file's data before the next boundary.
				out.write(LINE_END.getBytes(CHARSET));
			}
			// The closing delimiter, --boundary--, ends the body.
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			out.flush();
			out.close();

			// Only 200 counts as success. Any other status, even another 2xx code, reports code 3.
			int res = conn.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK) {
				String result = readAll(conn.getInputStream());
				sendMessage(listener, UPLOAD_SUCCESS_CODE, result);
			} else {
				sendMessage(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
			}
		} catch (Exception e) {
			sendMessage(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		} finally {
			// Runs on both success and failure, so the connection is released either way.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String buildParams(Map<String, String> param, String boundary) {
		StringBuilder sb = new StringBuilder();
		// With no fields, nothing comes before the first file part.
		if (param == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : param.entrySet()) {
			// A null value is sent as an empty field, not skipped.
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
					.append(LINE_END);
			sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
			sb.append(LINE_END);
			sb.append(value).append(LINE_END);
		}
		return sb.toString();
	}

	private String contentType(String fileName) {
		String type = URLConnection.guessContentTypeFromName(fileName);
		// Extensions that the platform cannot map fall back to the generic binary type.
		return type == null ? "application/octet-stream" : type;
	}

	private String readAll(InputStream input) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = input.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			input.close();
		}
		// The server's reply is decoded as UTF-8.
		return bos.toString(CHARSET);
	}

	/**
	 * With no listener, the result is dropped without notice.
	 */
	private void sendMessage(OnUploadProcessListener listener, int responseCode, String responseMessage) {
		if (listener != null) {
			listener.onUploadDone(responseCode, responseMessage);
		}
	}

	/**
	 * 上传的进度和结果
	 */
	public static interface OnUploadProcessListener {
		/**
		 * 上传完成
		 * 
		 * @param responseCode 1 成功（message 是服务器返回的内容），2 文件不存在，3 请求失败（message 是原因）
		 */
		void onUploadDone(int responseCode, String message);

		/** 已上传的文件字节数 */
		void onUploadProcess(int uploadSize);

		/** 要上传的文件总字节数 */
		void initUpload(int fileSize);
	}
}
