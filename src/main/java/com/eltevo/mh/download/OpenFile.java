package com.eltevo.mh.download;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 按扩展名打开文件（apk交给安装程序）
 */
public class OpenFile {

	public static Intent openFile(String path) {
		String ext = "";
		int dot = path.lastIndexOf('.');
		if (dot >= 0) {
			ext = path.substring(dot + 1).toLowerCase();
		}
		// The platform's map gives an .apk the installer's type.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
