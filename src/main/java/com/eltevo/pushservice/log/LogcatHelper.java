/*
 * A lazily created singleton. start runs the logcat command on a new thread and appends its output
 * to the log file, chunk by chunk, until the stream ends or fails.
 */
package com.eltevo.pushservice.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the output of `logcat` to logcat.log in the files folder.
 */
public class LogcatHelper {

	private static final String TAG = "LogcatHelper";
	private static LogcatHelper instance;

	private File logFile;

	private LogcatHelper(Context context) {
		logFile = new File(context.getFilesDir(), "logcat.log");
	}

	/**
	 * Only the first call's context decides the file; the contexts of later calls are ignored.
	 */
	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context);
		}
		return instance;
	}

	public void start() {
		new Thread() {
			@Override
			public void run() {
				try {
					Process process = Runtime.getRuntime().exec("logcat");
					InputStream in = process.getInputStream();
					// Opened in append mode, so each start adds to what earlier runs wrote.
					OutputStream out = new FileOutputStream(logFile, true);
					byte[] buffer = new byte[1024];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						// Flushing after every chunk keeps the file current even if the process
						// dies partway through.
						out.flush();
					}
					out.close();
				} catch (Exception e) {
					Log.e(TAG, "logcat stopped", e);
				}
			}
		}.start();
	}
}
