package com.eltevo.mh.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个URL到SD卡根目录，文件名取URL路径的最后一段；结果在主线程回调
 */
public class SDCardUtil {

	public interface DownloadListener {
		void onSuccess(File file);

		void onfailue(String failueType);
	}

	private final String url;
	private DownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SDCardUtil(String url) {
		this.url = url;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void startLoad() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = load();
					if (file != null) {
						success(file);
					}
				} catch (IOException e) {
					failue("下载失败，网络错误");
				}
			}
		}).start();
	}

	private File load() throws IOException {
		URL u = new URL(url);
		String path = u.getPath();
		File file = new File(Environment.getExternalStorageDirectory(), path.substring(path.lastIndexOf('/') + 1));
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				failue("下载失败(" + code + ")");
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return file;
	}

	private void success(final File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSuccess(file);
				}
			}
		});
	}

	private void failue(final String failueType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onfailue(failueType);
				}
			}
		});
	}
}
