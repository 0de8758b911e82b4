/*
 * Shows an About screen with an update check and a share action. The check sends a version request
 * tagged ABOUT_ACTIVITY with the device id and installed versionCode, then shows a spinner. When
 * the matching CheckUpdateVersionResponse arrives, the server version is compared with the
 * installed one to either offer a download dialog or toast that the app is current. A FailResponse
 * only closes the spinner. The share button opens a OnekeyShare panel with a fixed message and
 * download link.
 */
package com.eltevo.mh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eltevo.mh.download.Downloader;
import com.eltevo.mh.mode.UpdateContent;
import com.eltevo.mh.util.UtilString;
import com.eltevo.mh.util.UtilToast;
import com.eltevo.moudle.CheckUpdateVersionRequest;
import com.eltevo.moudle.CheckUpdateVersionResponse;
import com.eltevo.moudle.FailResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;

import java.util.ArrayList;

public class AboutActivity extends BaseActivity{
	
	private TextView tvAppInfo;
	private Button btnCheck; // 检查版本的按钮
	private Button btnShare; // 分享功能的按钮
	private ImageView ivBack;
	private ProgressDialog mProgressDialog;
	/**
	 * Tag value compared in onReceiveAsyncResponse, so only responses to this screen's check
	 * requests are handled there.
	 */
	private int ABOUT_ACTIVITY = 101;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// Kept so listeners and dialogs built inside anonymous classes can reach the activity,
		// where this would be the listener.
		context = this;
		ShareSDK.initSDK(this);
		setTitleVisble(false);
		setScrollEnable(false);
		
		tvAppInfo = (TextView) findViewById(R.id.about_app_info);
		btnCheck = (Button) findViewById(R.id.about_check_btn);
		btnShare = (Button) findViewById(R.id.about_share_btn);
		ivBack = (ImageView) findViewById(R.id.about_back);
		
		tvAppInfo.setText("微信“扫一扫”或专业二维码应用扫描下载，或手机浏览器输入http://m.cityportal.example/app下载");
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 检查客户端的版本号
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initCheckReq();
			}
		});
		
		// 分享到微信等
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				String content = "智慧闵行，魅力都市。使用智慧闵行客户端，生活更简单。点击下载";
				showShare(false, null, content, null, "http://m.cityportal.example/app");
			}
		});
	}
	
	/**
	 * The version travels as text, so versionCode 12 becomes "12", or "0" if the package lookup
	 * failed.
	 */
	protected void initCheckReq() {
		CheckUpdateVersionRequest checkUpdateVersionRequest = new CheckUpdateVersionRequest();
		checkUpdateVersionRequest.setDeviceId(UtilString.getIMIE(context));
		checkUpdateVersionRequest.setVersion(getCurrentVersionCode()+"");
		asyncSendRequest(checkUpdateVersionRequest, ABOUT_ACTIVITY);
		
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("正在检查版本号");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMax(100);
		mProgressDialog.show();
	}

	/**
	 * Falls back to 0 when the package info cannot be read.
	 */
	private int getCurrentVersionCode() {
		int versionCode = 0;
		try {  
		    PackageManager manager = getPackageManager();// 用来获取存在设备中的应用程序信息  
		    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);// 得到当前的应用程序信息  
		    versionCode = info.versionCode;// 然后得到当前应用程序版本号  
		} catch (Exception e) {  
		}
		return versionCode;
	}

	/**
	 * Both checks matter: the response type picks the branch, and the tag drops version responses
	 * that belong to other requests.
	 */
	protected void onReceiveAsyncResponse(Response resp, Request request, int tag) {
		super.onReceiveAsyncResponse(resp, request, tag);
		if (resp instanceof CheckUpdateVersionResponse) {
			if (tag == ABOUT_ACTIVITY) {
				mProgressDialog.dismiss();// 隐藏等待框
				CheckUpdateVersionResponse checkUpdateVersionResponse = (CheckUpdateVersionResponse) resp;
				String newVersion = checkUpdateVersionResponse.getVersion();// 服务端最新版本号
				boolean isForceUpdate = checkUpdateVersionResponse.isForceUpdate();// 是否需要强制更新
				String downloadUrl = checkUpdateVersionResponse.getDownloadURL();// 下载地址

				// newVersion must be a decimal integer string, since Integer.parseInt throws
				// otherwise; server "13" against installed 12 gives true, while "12" gives false.
				boolean shouldUpdate=checkVersionCode(Integer.parseInt(newVersion));
				ArrayList<UpdateContent> updateContent = checkUpdateVersionResponse.getAppUpdateContentList();//更新内容
				if (shouldUpdate) {// 需要更新
					hintUpdate(downloadUrl, isForceUpdate,updateContent);
				} else {
					UtilToast.show(context,"当前版本是最新版本。");
				}
			}
		}
		else if(resp instanceof FailResponse) {
			// Null check because a failure may arrive before any check has created the dialog; no
			// message is shown for the failure.
			if(mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}
	
	/**
	 * 获取当前版本，对比新版本
	 * @param newVersionCode
	 * @return
	 */
	private boolean checkVersionCode(int newVersionCode) {
		// Defaults to false, so unreadable package info means no update is offered; only a
		// strictly greater code counts, and an equal one does not.
		boolean shouldUpdate = false;
		try {  
			PackageManager manager = getPackageManager();// 用来获取存在设备中的应用程序信息  
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);// 得到当前的应用程序信息  
			int versionCode = info.versionCode;// 然后得到当前应用程序版本号  
			if(newVersionCode>versionCode){
				//新的版本大于本地版本
				shouldUpdate = true;
			}
		} catch (Exception e) {  
		}
		return shouldUpdate;
	}
	

	/**
	 * 提示新版本是否安装
	 */
	private void hintUpdate(final String downloadUrl, boolean isForceUpdate, ArrayList<UpdateContent> updateContent) {
		// Each update note becomes one line ended by CRLF; a null list leaves the dialog message
		// empty.
		StringBuffer sbContent = new StringBuffer();
		if (updateContent!=null) {
			for (int i = 0; i < updateContent.size(); i++) {
				sbContent.append(updateContent.get(i).getContent() + "\r\n");
			}
		}
		AlertDialog.Builder build = new AlertDialog.Builder(AboutActivity.this);
		build.setTitle("有新版本啦！").setMessage(sbContent + "");
		build.setPositiveButton("立即更新",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null, empty or whitespace-only URL shows a toast instead of starting the
				// download.
				if(downloadUrl!=null&&!"".equals(downloadUrl.trim())){
					Downloader downloader = new Downloader(AboutActivity.this, downloadUrl);
					downloader.startDownlod();
				}else{
					Toast.makeText(context, "下载地址不存在", Toast.LENGTH_LONG).show();
				}
			}
		});
		// The negative button has no listener, so it only closes the dialog.
		build.setNegativeButton("以后再说", null).show();
	}
	
	// 分享逻辑代码
	public void showShare(boolean silent, String platform, String msg,
			String imagePath, String url) {
		// When imagePath is given, it is used as both the image and the file path; a null platform
		// leaves the platform unset, and silent is passed through unchanged.
		OnekeyShare oks = new OnekeyShare();
		// 通知栏标题,notif_icon,notif_title,text是必须设置的
		oks.setNotification(R.drawable.app_icon, context.getString(R.string.app_name));
		oks.setAddress("12345678901");
		oks.setTitle(msg);
		oks.setText(msg);
		if (imagePath != null) {
			oks.setImagePath(imagePath);
			oks.setFilePath(imagePath);
		}
		oks.setImageUrl("http://m.cityportal.example/webapp/images/logo/applogo.png");
		oks.setUrl(url);
		oks.setComment(context.getString(R.string.share));
		oks.setVenueName("Share SDK");
		oks.setVenueDescription("This is a beautiful place!");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(context);
	}
}
