package com.eltevo.context;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.eltevo.UtilContent;
import com.eltevo.json.client.Client;
import com.eltevo.mh.mode.MenuInfo;
import com.eltevo.mh.mode.PicNews;
import com.eltevo.mh.util.UtilSaveDate;
import com.eltevo.mh.util.UtilString;
import com.eltevo.moudle.AddGpsMobileInfoRequest;
import com.eltevo.moudle.WriteRequestLogRequest;
import com.eltevo.pushservice.NotificationApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: portal addresses, the shared JSON client and image loader, the saved menu and
 * picture news, the logged-in user, request logs and position reports.
 */
public class AppContext extends NotificationApplication {

	public static String baseUrl = "http://m.cityportal.example/api/";
	public static String searchUrl = "http://m.cityportal.example/search";
	public static String loginUrl = "http://m.cityportal.example/login";
	public static String userCenterUrl = "http://m.cityportal.example/usercenter";
	public static String pushUrl = "http://push.example/BBPushWeb/WebPush.ashx?m=RegUser";

	private static AppContext instance;

	/** The home screen is shown; the carousel may advance. */
	public boolean isRun;
	/** A finger is down on the carousel. */
	public boolean isDown;

	private Client client;
	private ImageLoader imageLoader;
	private List<MenuInfo> menuInfo;
	private List<PicNews> newsPicture;
	private String userId;
	private String sessionId;
	private List<LoginListener> listeners = new CopyOnWriteArrayList<LoginListener>();
	private LocationClient mLocationClient;

	public interface LoginListener {
		void onLogin(String userId);
	}

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			AddGpsMobileInfoRequest request = new AddGpsMobileInfoRequest();
			request.setMobileID(UtilString.getIMIE(AppContext.this));
			request.setGpsX(String.valueOf(location.getLongitude()));
			request.setGpsY(String.valueOf(location.getLatitude()));
			request.setGTime(format(new Date(location.getTime())));
			getClient().asyncSendRequest(request);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		client = new Client();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(locationListener);
		mLocationClient.start();
	}

	public Client getClient() {
		return client;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public List<MenuInfo> getMenuInfo() {
		if (menuInfo == null) {
			try {
				menuInfo = UtilSaveDate.read(this);
			} catch (Exception e) {
				// nothing stored yet
			}
			if (menuInfo == null) {
				menuInfo = new ArrayList<MenuInfo>();
			}
		}
		return menuInfo;
	}

	public void setMenuInfo(List<MenuInfo> menuInfo) {
		this.menuInfo = menuInfo;
		try {
			UtilSaveDate.write(menuInfo, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<PicNews> getNewsPicture() {
		if (newsPicture == null) {
			try {
				newsPicture = UtilSaveDate.readPicNews(this);
			} catch (Exception e) {
				// nothing stored yet
			}
		}
		return newsPicture;
	}

	public void setNewsPicture(List<PicNews> newsPicture) {
		this.newsPicture = newsPicture;
		try {
			UtilSaveDate.writePicNews(newsPicture, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void addListener(LoginListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LoginListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Keeps the login of the portal's login page and tells every screen.
	 */
	public void login(String userId, String sessionId, boolean isShowMobile,
			String mobileContent, String mobileUrl) {
		SharedPreferences.Editor editor = getSharedPreferences(UtilContent.MH_SHARED, MODE_PRIVATE).edit();
		editor.putString(UtilContent.MH_USERID, userId);
		editor.putString(UtilContent.MH_SESSIONID, sessionId);
		editor.putBoolean(UtilContent.MH_ISSHOWMOBILE, isShowMobile);
		editor.putString(UtilContent.MH_MOBILE_CONTENT, mobileContent);
		editor.putString(UtilContent.MH_MOBILE_URL, mobileUrl);
		editor.commit();
		setUserId(userId);
		setSessionId(sessionId);
		for (LoginListener listener : listeners) {
			listener.onLogin(userId);
		}
	}

	/**
	 * Posts one request-log record of an action that took durationMillis up to now.
	 */
	public void sendWriteRequestLogReq(String action, String argument,
			int responseState, long durationMillis) {
		long end = System.currentTimeMillis();
		WriteRequestLogRequest request = new WriteRequestLogRequest();
		request.setAction(action);
		request.setArgument(argument);
		request.setResponseState(responseState);
		request.setBeginRequestTime(format(new Date(end - durationMillis)));
		request.setEndRequestTime(format(new Date(end)));
		request.setRequestUser(userId);
		request.setRequestIP(getIpAddress());
		client.asyncSendRequest(request);
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	private String getIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void unRegisterLocationListener() {
		mLocationClient.unRegisterLocationListener(locationListener);
	}

	public LocationClient getLocationClient() {
		return mLocationClient;
	}
}
