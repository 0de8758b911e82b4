/*
 * Shows a web page in a WebView and lets that page trigger a VPN login. shouldOverrideUrlLoading
 * intercepts the connvpn URL, takes the credentials from its query and passes them to
 * VPNManager.loginVpn. It then loads a result page built by getHandlerUrl, keeping the other query
 * parameters. A result known at once is loaded directly, and a deferred one is loaded from the
 * login callback. Page scripts can also call into the app through the object named connectvpn, and
 * downloads are saved and then opened.
 */
package com.eltevo.mh.vpn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltevo.context.AppContext;
import com.eltevo.mh.BaseActivity;
import com.eltevo.mh.R;
import com.eltevo.mh.download.OpenFile;
import com.eltevo.mh.util.SDCardUtil;
import com.eltevo.mh.util.UtilToast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 网页浏览界面，页面跳转到 /cmd/connvpn?user=...&pwd=... 时登录VPN，
 * 并按结果跳转到 /cmd/vpnseccess 或 /cmd/vpnfailled
 */

public class WebviewActivity extends BaseActivity {

	public static final String WEBURL = "url";
	/**
	 * 处理url标记
	 */
	public static final String FINISH_TAG = "CMD/BACK";
	public static final String WEBTITLE = "webtitle";
	private WebView webview;
	private Context context;
	private String url;
	private final String TAG = "WebviewActivity";

	/**
	 * getIntentValue must run before loadUrl, which reads the url field it sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_two);
		context = this;
		webview = (WebView) findViewById(R.id.webivew);
		setTitleVisble(false);
		setScrollEnable(false);
		getIntentValue();
		setWebview();
		loadUrl();

	}

	private void getIntentValue() {
		url = getIntent().getStringExtra("url");
		Log.i("zptest", "url:" + url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebview() {
		final WebSettings webSettings = webview.getSettings();

		webSettings.setJavaScriptEnabled(true);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 不记录查询参数，避免密码写入日志
				Log.i("zptest", "load url: " + (url == null ? null : url.split("\\?")[0]));
				// All five checks are substring tests on the whole URL. The query is parsed
				// properly only afterwards, and a missing user or pwd key is caught by the empty
				// check below.
				if (url != null && url.contains("?") && url.contains("user") && url.contains("pwd") && url.contains("/cmd/connvpn")) {
					URL parsedUrl = null;
					try {
						parsedUrl = new URL(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
						Log.e("zptest", "url格式不正确");
						return false;
					}
					String query = parsedUrl.getQuery();
					String[] pairs = query.split("&");
					final String pageUrl = parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority() + parsedUrl.getPath();

					String user = "";
					String psw = "";
					StringBuffer sb = new StringBuffer();
					// Every pair other than user and pwd is kept, still encoded, with a trailing
					// '&'. Example: user=u&pwd=p&x=1&y=2 gives user u, password p and x=1&y=2& as
					// the other parameters.
					for (int i = 0; i < pairs.length; i++) {
						String[] pair = pairs[i].split("=", 2);
						String key = pair.length > 0 ? pair[0] : "";
						String value = pair.length > 1 ? pair[1] : "";
						if (key.equals("user")) {
							user = decode(value);
						} else if (key.equals("pwd")) {
							psw = decode(value);
						} else {
							sb.append(key + "=" + value + "&");
						}
					}
					// Returning false lets the WebView load the connvpn URL itself.
					if (user.equals("") || psw.equals("")) {
						Log.e(TAG, "user or psw is empty");
						return false;
					}
					int state = VPNManager.loginVpn(user, psw, new VPNManager.VpnCallback() {

						@Override
						public void onLogout(boolean isSuccess, int vpnStatus, String error, Object[] params) {
						}

						@Override
						public void onLogin(boolean isSuccess, int vpnStatus, String error, Object[] params) {
							// Runs later, for a login deferred by the library or reposted from
							// another thread; sb and pageUrl are captured so the redirect keeps
							// the original parameters.
							String finalUrl = getHandlerUrl(vpnStatus, sb.toString(), pageUrl);
							view.loadUrl(finalUrl);
						}
					}, null);
					// For VPN_STATUS_CALLBACK nothing is loaded here; the callback loads the
					// result page.
					if (state == VPNManager.VPN_STATUS_FAIL || state == VPNManager.VPN_STATUS_SUCCESS) {
						String finalUrl = getHandlerUrl(state, sb.toString(), pageUrl);
						view.loadUrl(finalUrl);
					}

				} else {
					if (url.toUpperCase().contains(FINISH_TAG))
						finish();
					view.loadUrl(url);
				}
				// True means the WebView does not load the intercepted URL on its own; each branch
				// issues its own loadUrl.
				return true;
			}
		});

		webview.setWebChromeClient(new MyWebChromeClient());

		// Exposes JavaScriptInterface to page scripts as connectvpn; only its methods annotated
		// with @JavascriptInterface can be called.
		webview.addJavascriptInterface(new JavaScriptInterface(), "connectvpn");
		webview.setDownloadListener(new MyWebviewDownLoadLinstener());
	}

	private void loadUrl() {
		if (url != null && !url.equals("")) {
			webview.loadUrl(url);
		} else {
			Log.e(TAG, "url为null");
		}
	}

	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	final class JavaScriptInterface {

		public JavaScriptInterface() {
		}

		/**
		 * Called by the portal's login page with the user it has logged in.
		 */
		@JavascriptInterface
		public void login(String userId, String sessionId, boolean isShowMobile, String mobileContent, String mobileUrl) {
			AppContext.getInstance().login(userId, sessionId, isShowMobile, mobileContent, mobileUrl);
		}

		@JavascriptInterface
		public void clickOnAndroid() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	private class MyWebviewDownLoadLinstener implements DownloadListener {

		@Override
		@SuppressLint("NewApi")
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Log.i("zptest", "fujian url: " + url + "  thread: " + Thread.currentThread().getName());
			SDCardUtil sDCardUtil = new SDCardUtil(url);
			sDCardUtil.setDownloadListener(new SDCardUtil.DownloadListener() {

				@Override
				public void onSuccess(File file) {
					startActivity(OpenFile.openFile(file.getAbsolutePath()));
				}

				@Override
				public void onfailue(String failueType) {
					UtilToast.show(context, failueType);
				}
			});
			sDCardUtil.startLoad();

		}
	}

	/** The user and password arrive percent-encoded, as in any query; a malformed one is kept as it came. */
	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	private String getHandlerUrl(int state, String otherParams, String pageUrl) {
		String hostNew = "";
		if (state == VPNManager.VPN_STATUS_SUCCESS) {
			hostNew = pageUrl.replace("/cmd/connvpn", "/cmd/vpnseccess");
		} else if (state == VPNManager.VPN_STATUS_FAIL) {
			hostNew = pageUrl.replace("/cmd/connvpn", "/cmd/vpnfailled");
		}
		String tempFinalUrl = hostNew;
		if (!otherParams.equals("")) {
			tempFinalUrl = tempFinalUrl + "?" + otherParams;
		}
		String finalUrl = tempFinalUrl;
		Log.i(TAG, "tempFinalUrl: " + tempFinalUrl);

		// Strips the single trailing '&' left by the parameter loop in shouldOverrideUrlLoading.
		if (tempFinalUrl.endsWith("&")) {
			finalUrl = tempFinalUrl.substring(0, tempFinalUrl.length() - 1);
		}

		return finalUrl;
	}

}
