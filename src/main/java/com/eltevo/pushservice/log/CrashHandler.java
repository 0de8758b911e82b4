/*
 * Holds one eagerly created instance. init must run before any crash: it stores the context used
 * for the files folder and installs this handler as the default, keeping the previous default to
 * forward to.
 */
package com.eltevo.pushservice.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Writes the stack trace of an uncaught exception to crash-<time>.log in the files folder,
 * then passes the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The millisecond time in the file name keeps the files from separate crashes apart.
		File file = new File(context.getFilesDir(), "crash-"
				+ System.currentTimeMillis() + ".log");
		try {
			PrintStream out = new PrintStream(new FileOutputStream(file));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
