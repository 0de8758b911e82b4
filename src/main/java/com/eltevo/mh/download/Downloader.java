package com.eltevo.mh.download;

import android.content.Context;

import com.eltevo.mh.util.SDCardUtil;
import com.eltevo.mh.util.UtilToast;

import java.io.File;

/**
 * 下载新版本等文件，完成后打开它
 */
public class Downloader {

	private final Context context;
	private final String url;

	public Downloader(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void startDownlod() {
		SDCardUtil sdCardUtil = new SDCardUtil(url);
		sdCardUtil.setDownloadListener(new SDCardUtil.DownloadListener() {

			@Override
			public void onSuccess(File file) {
				context.startActivity(OpenFile.openFile(file.getAbsolutePath()));
			}

			@Override
			public void onfailue(String failueType) {
				UtilToast.show(context, failueType);
			}
		});
		sdCardUtil.startLoad();
	}
}
