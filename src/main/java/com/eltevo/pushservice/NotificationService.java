/*
 * Runs the push client as a long-lived Android service. Connect holds the socket and reports
 * connection success and incoming frames to notificationMessageReceicer. Outgoing requests are
 * posted as Messages through mMessenger to SentReqHandler, which calls connect.sendRequest. On
 * connect, the service logs in with a saved token or registers with device info. A login or
 * register reply starts a periodic PingThread. A notification frame is acknowledged, checked
 * against per-app switches, installed-app meta-data and stored filter conditions, maybe shown in
 * the status bar, and then forwarded to the client callback. Tokens, switches and conditions live
 * in the "notification" SharedPreferences.
 */
package com.eltevo.pushservice;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.eltevo.mh.MainActivity;
import com.eltevo.mh.R;
import com.eltevo.mh.vpn.WebviewActivity;
import com.eltevo.notification.aidl.Condition;
import com.eltevo.notification.aidl.ICreateNotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceCallBack;
import com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack;
import com.eltevo.pushservice.connect.Connect;
import com.eltevo.pushservice.connect.DeviceInfo;
import com.eltevo.pushservice.connect.NotificationFrame;
import com.eltevo.pushservice.connect.NotificationPayloadData;
import com.eltevo.pushservice.connect.Request;
import com.eltevo.pushservice.data.DataContainer;
import com.eltevo.pushservice.util.CompareJson;
import com.eltevo.pushservice.util.NotificationServiceAIDl;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

	private SharedPreferences notificationSP;
	private static final String TAG = "service frame";
	private CompareJson compareJson;
	private SentReqHandler sentReqHandler;

	private Messenger mMessenger;
	private Connect connect;
	private DeviceInfo deviceInfo;

	public static final byte MSG_REGISTER = 1;
	public static final byte MSG_CANCEL = 2;
	public static final byte MSG_FEEDBACK = 3;
	public static final byte MSG_PING = 4;
	public static final byte MSG_LOGIN = 5;
	public static final byte MSG_NOTI = -86;

	/**
	 * Static, so only the first service instance in the process creates a Connect and starts
	 * connecting, and later onCreate calls skip that block.
	 */
	private static ConnectThread connectThread = null;
	private PingThread pingThread = null;
	private NotificationServiceAIDl notificationServiceBinder;

	private Message msg;
	private static int notifiID = 0;
	private boolean needToShow = true;

	private AlarmManager mAlarmManager = null;
	private PendingIntent pi;

	@Override
	public void onCreate() {
		Log.i(TAG, "Creating IsolatedService: " + this);
		notificationSP = getApplication().getSharedPreferences("notification",
				Context.MODE_PRIVATE);
		deviceInfo = new DeviceInfo(getApplication());
		sentReqHandler = new SentReqHandler();
		// SentReqHandler is built here on the thread running onCreate, so every request is handled
		// on that thread's looper, not on the socket thread that calls sentMessage.
		mMessenger = new Messenger(sentReqHandler);
		compareJson = new CompareJson();
		if (connectThread == null) {
			connect = new Connect(getApplication());
			connect.setNotificationMessageReceicer(notificationMessageReceicer);
			connectThread = new ConnectThread(connect);
			connectThread.start();
		}
		logSP();
		startTimer();
	}

	private void logSP() {
		Log.e("XXXX", "notificationSP: " + notificationSP.getAll().keySet());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "Service onStart--->");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * Schedules a wakeup alarm that restarts this service every 15 * 60 * 1000 = 900000 ms,
	 * starting now. The earlier PendingIntent is cancelled first; it has the same request code and
	 * intent, so repeated onCreate calls replace the alarm instead of stacking alarms.
	 */
	public void startTimer() {
		// cancel a previously scheduled alarm before scheduling a new one
		((AlarmManager) getSystemService(Context.ALARM_SERVICE))
				.cancel(PendingIntent.getService(NotificationService.this, 0,
						new Intent(NotificationService.this, NotificationService.class), 0));
		Intent intent = new Intent(NotificationService.this,
				NotificationService.class);
		Log.i(TAG, "AlarmManager setRepeating--->");
		pi = PendingIntent.getService(NotificationService.this, 0, intent, 0);
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), 15 * 60 * 1000, pi);
	}

	private ICreateNotificationServiceAIDL.Stub iBinder = new ICreateNotificationServiceAIDL.Stub() {

		@Override
		public INotificationServiceAIDL getINotificationServiceAIDL(
				String appCode, INotificationServiceCheckBinderCallBack cb)
				throws RemoteException {
			notificationServiceBinder = new NotificationServiceAIDl(getApplication(), appCode, cb,
					connect);
			return notificationServiceBinder;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Service onBind--->");
		return iBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "destroy");
		super.onDestroy();
	}

	/**
	 * Returns the saved token, or the device-info JSON when none is saved. This pairs with
	 * getType, which reads the same key, so a token always goes with MSG_LOGIN and device info
	 * with MSG_REGISTER.
	 */
	private String getTokenS() {
		String deviceTokenS = getNotificationToken();
		if (deviceTokenS == null) {
			deviceTokenS = getDeviceInfo();
		}
		return deviceTokenS;
	}

	private byte getType() {
		byte type = MSG_LOGIN;
		if (getNotificationToken() == null) {
			type = MSG_REGISTER;
		}
		return type;
	}

	/**
	 * Wraps the payload string as msg.obj under the given command code. A null payload, such as a
	 * missing token or failed device info, is dropped without sending.
	 */
	private void sentMessage(int what, String message) {
		msg = Message.obtain(null, what, 0, 0);
		msg.obj = message;
		try {
			if (msg.obj != null) {
				mMessenger.send(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the UUID and MAC on the shared DeviceInfo before serializing it. Returns null if
	 * the JSON cannot be built.
	 */
	private String getDeviceInfo() {
		String deviceInfo = null;
		try {
			this.deviceInfo.setUuid();
			this.deviceInfo.setMacAddress();
			deviceInfo = this.deviceInfo.getDeviceInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	/**
	 * Keeps a per-app counter in a JSON object stored under "appCode". For example, stored {"a":2}
	 * with code "a" becomes {"a":3}. When the code is absent or nothing is stored, the object is
	 * replaced by a fresh {"<code>":1}.
	 */
	private JSONObject saveAppCode(String appCode) {
		JSONObject appCodeJsonObj = null;

		try {
			String notifyNnumJson = notificationSP.getString("appCode", null);
			if (notifyNnumJson != null) {
				appCodeJsonObj = new JSONObject(notifyNnumJson);
			}
			if (appCodeJsonObj != null && appCodeJsonObj.has(appCode)) {
				int num = appCodeJsonObj.getInt(appCode) + 1;
				appCodeJsonObj.remove(appCode);
				appCodeJsonObj.put(appCode, num);
			} else {
				appCodeJsonObj = new JSONObject();
				appCodeJsonObj.put(appCode, 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (appCodeJsonObj != null) {
			Log.i(TAG, "save app code" + appCodeJsonObj.toString());
			SharedPreferences.Editor editor = notificationSP.edit();
			editor.putString("appCode", appCodeJsonObj.toString());
			editor.commit();
		}
		return appCodeJsonObj;
	}

	private String getNotificationToken() {
		return notificationSP.getString("token", null);
	}

	/**
	 * Apps missing from DataContainer.appMap default to being shown; only an explicit false entry
	 * hides them.
	 */
	private boolean shouldShowNotification(String appCode) {
		boolean needToShow = true;
		if (DataContainer.appMap.containsKey(appCode)) {
			needToShow = DataContainer.appMap.get(appCode);
		}
		return needToShow;
	}

	/**
	 * Returns true on the first stored condition whose value CompareJson matches against the
	 * payload, false if none match. If no conditions are stored, or the stored string is empty,
	 * every payload passes.
	 */
	private boolean comparePlugin(String appCode, String payload) {
		boolean current = false;
		Log.i(TAG, "comparePlugin payload " + payload);
		Condition[] conditions = getFilterCondition(appCode);
		// an app that set no filter condition lets every payload through
		if (conditions != null && conditions.length > 0) {
			for (Condition condtion : conditions) {
				Log.i(TAG, "comparePlugin conditions " + condtion.getAppCode());
			}
			for (int i = 0; i < conditions.length; i++) {
				current = compareJson.compare(conditions[i].getAppCode(),
						payload);
				if (current) {
					return current;
				}
			}
		} else {
			return true;
		}
		return current;
	}

	/**
	 * Builds "token|id" for the MSG_FEEDBACK handler, which splits on '|' and parses the second
	 * part as an int.
	 */
	private void feedback(NotificationFrame data) {
		String message = getNotificationToken() + "|" + data.getId();
		sentMessage(MSG_FEEDBACK, message);
	}

	private void ping() {
		String token = getNotificationToken();
		sentMessage(MSG_PING, token);
	}

	private void notification(NotificationFrame data) {
		setNotificationS(data.getAppCode(), data.getPayLoad());
	}

	/**
	 * Runs whether or not the notification was shown. Any failure in the client callback, such as
	 * a dead binder, is logged and not rethrown.
	 */
	private void callBack(NotificationFrame data) {
		try {
			INotificationServiceCallBack callback = DataContainer.callbackMap
					.get(data.getAppCode());
			if (callback != null) {
				Log.d("callback", "callback");
				callback.setNotifyMessage(data.getPayLoad());
			}
			Log.d("callback", "callback:" + callback);
		} catch (Exception e) {
			Log.d("callback", "callback exception");
			e.printStackTrace();
		}
	}

	/**
	 * If the payload is not valid JSON, npd keeps whatever it held before parsing, so the alert
	 * and URL shown may be empty. Each call uses a new, increasing id, so notifications stack
	 * instead of replacing each other.
	 */
	private void setNotificationS(String appCode, String message) {
		NotificationPayloadData npd = new NotificationPayloadData();
		try {
			npd.setNotifyCationData(message);
		} catch (JSONException e) {
			Log.i(TAG, "payload :exception ");
		}
		RemoteViews contentViews = new RemoteViews(getPackageName(),
				R.layout.notification_view);
		contentViews.setImageViewResource(R.id.imageNo, R.drawable.logo_icon);
		contentViews.setTextViewText(R.id.titleNo, "");
		contentViews.setTextViewText(R.id.textNo, npd.getAlert());

		// Called before notify increments notifiID, so the PendingIntent request code equals this
		// notification's id and each notification keeps its own URL extra.
		PendingIntent pendingIntent = buildContentIntent("android.mh.webview",
				npd.getUrl());
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.logo_icon);
		mBuilder.setContentTitle("\u95ab\u6c31\u7161");
		mBuilder.setTicker(npd.getAlert());
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setContent(contentViews);
		mBuilder.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notifiID++, mBuilder.build());
	}

	@SuppressLint("NewApi")
	private PendingIntent buildContentIntent(String action, String message) {
		Log.i("zptest", "====payload :buildContentIntent action====" + message);
		PendingIntent pendingIntent = PendingIntent.getActivities(this,
				notifiID, makeIntentStack(this, message),
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	/**
	 * Builds a two-entry back stack: MainActivity restarted as the task root, with WebviewActivity
	 * on top opening the URL. Pressing back from the web view returns to MainActivity.
	 */
	@SuppressLint("NewApi")
	private Intent[] makeIntentStack(Context context, String message) {
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context,
				MainActivity.class));
		intents[1] = new Intent(context, WebviewActivity.class);
		intents[1].putExtra(WebviewActivity.WEBURL, message);
		return intents;
	}

	/**
	 * Returns the broadcast action of the last installed app that declares the notification
	 * meta-data and an app code. An exception, for example a missing broadcast entry, ends the
	 * scan and returns what was found so far.
	 */
	private String getBroadCationAction() {
		String action = null;
		try {
			List<ApplicationInfo> applicationInfosS = this.getPackageManager()
					.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo appInfo : applicationInfosS) {
				if (appInfo.metaData != null
						&& appInfo.metaData
								.containsKey("eltevo.notification")) {
					String installedAppCode = appInfo.metaData
							.getString("eltevo.notification.appcode");
					if (installedAppCode != null) {
						action = appInfo.metaData.get("eltevo.notification.broadcast").toString();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return action;
	}

	/**
	 * True only if some installed app's meta-data declares exactly this app code. A PackageManager
	 * failure, or a null appCode, is caught and gives false.
	 */
	private boolean isTheAppMatched(String appCode) {
		try {
			List<ApplicationInfo> applicationInfos = this.getPackageManager()
					.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo appInfo : applicationInfos) {
				if (appInfo.metaData != null
						&& appInfo.metaData
								.containsKey("eltevo.notification")) {
					String installedAppCode = appInfo.metaData
							.getString("eltevo.notification.appcode");
					Log.d(TAG, "isTheAppExist appCoe:" + installedAppCode + " " + appCode);
					if (appCode.equals(installedAppCode)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return false;
	}

	/**
	 * Reads "plugin.appcode.<appCode>" as '|'-separated JSON objects, for example
	 * {"appCode":"x","appStatus":true}|{"appCode":"y","appStatus":false}, which gives two
	 * conditions. Returns null when the key is absent and an empty array when the value is empty.
	 */
	public Condition[] getFilterCondition(String appCode) {
		Condition[] conditionArray = null;
		String conditions = notificationSP.getString(
				"plugin.appcode." + appCode, null);
		if (conditions != null) {
			String[] conditionsStr = conditions.isEmpty() ? new String[0] : conditions.split("\\|");
			conditionArray = new Condition[conditionsStr.length];
			for (int i = 0; i < conditionsStr.length; i++) {
				Condition condition = stringToObject(conditionsStr[i]);
				if (condition != null)
					conditionArray[i] = condition;
			}
			return conditionArray;
		} else {
			return conditionArray;
		}
	}

	/**
	 * A malformed entry still yields a Condition, with only the fields parsed before the failure
	 * set.
	 */
	private Condition stringToObject(String tmpSave) {
		Condition condition = new Condition();
		try {
			JSONObject job = new JSONObject(tmpSave);
			condition.setAppCode(job.getString("appCode"));
			condition.setAppStatus(job.getBoolean("appStatus"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return condition;
	}

	/**
	 * Per-app master switch stored under "main.appcode.<appCode>". It is treated as on when never
	 * written.
	 */
	public boolean getNotificationserviceStatus(String appCode)
			throws RemoteException {
		return notificationSP.getBoolean("main.appcode." + appCode, true);
	}

	Connect.INotificationMessageReceicer notificationMessageReceicer = new Connect.INotificationMessageReceicer() {
		@Override
		public void receiveMessage(NotificationFrame data) {
			// Replies to register and login both start pinging. The ping uses the token saved at
			// that moment and is skipped if none is saved.
			if (data.getCommand() == MSG_REGISTER) {
				Log.i(TAG, "receiveMessage MSG_REGISTER " + data.getCommand());
				ping();
			} else if (data.getCommand() == MSG_CANCEL) {
				Log.i(TAG, "receiveMessage MSG_CANCEL " + data.getCommand());
			} else if (data.getCommand() == MSG_FEEDBACK) {
				Log.i(TAG, "receiveMessage MSG_FEEDBACK " + data.getCommand());
			} else if (data.getCommand() == MSG_PING) {
				Log.i(TAG, "receiveMessage MSG_PING " + data.getCommand());
			} else if (data.getCommand() == MSG_LOGIN) {
				Log.i(TAG, "receiveMessage MSG_LOGIN " + data.getCommand());
				ping();
			} else if (data.getCommand() == MSG_NOTI) {
				Log.i(TAG, "receiveMessage MSG_NOTI " + data.getCommand());
				dealWithNotificationMessage(data);
			}
		}

		// The feedback is sent before any filtering, so the server gets an acknowledgement even
		// for notifications that are not shown. The logs above run the last three checks an extra
		// time. In the condition, the && chain stops at the first failing check.
		private void dealWithNotificationMessage(NotificationFrame data) {
			feedback(data);
			try {
				Log.i(TAG,"Notificationservice status: "+getNotificationserviceStatus(data.getAppCode()));
				Log.i(TAG,"AppMatch status: "+isTheAppMatched(data.getAppCode()));
				Log.i(TAG,"comparePlugin status: "+comparePlugin(data.getAppCode(),data.getPayLoad()));
				if (shouldShowNotification(data.getAppCode())
						&& getNotificationserviceStatus(data.getAppCode())
						&& isTheAppMatched(data.getAppCode())
						&& comparePlugin(data.getAppCode(), data.getPayLoad())) {
					notification(data);
				}
				callBack(data);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void connectSucessed() {
			byte type = getType();
			String token = getTokenS();
			Log.i(TAG, "socket\u8fde\u63a5\u6210\u529f\u5f80\u670d\u52a1\u5668\u53d1\u9001\u7684token\uff1a" + (token != null) + "  \u7c7b\u578btype\uff1a" + type);
			sentMessage(type, token);
		}
	};

	/**
	 * Sends a ping with the token captured at construction every 1000 * 60 * 2 = 120000 ms. An
	 * interrupt during the sleep, or one pending when the sleep starts, ends the loop.
	 */
	public class PingThread extends Thread {
		private String deviceToken;
		private Connect connect;

		public PingThread(Connect connect, String deviceToken) {
			this.deviceToken = deviceToken;
			this.connect = connect;
		}

		public void run() {
			Log.i(TAG, "PingThread launch");
			try {
				while (true) {
					if (deviceToken != null && connect != null) {
						connect.sendRequest(Request.ping(deviceToken));
					}
					Thread.sleep(1000 * 60 * 2);
				}
			} catch (InterruptedException e) {
				Log.i(TAG, "PingThread exception");
				Log.e(TAG, "", e);
			}
		}
	}

	public class ConnectThread extends Thread {
		private Connect connect;

		public ConnectThread(Connect connect) {
			this.connect = connect;

		}

		/**
		 * Calls connect.connect once on a separate thread, so onCreate does not wait on the
		 * connection.
		 */
		public void run() {
			if (connect != null) {
				connect.connect();
			}
		}
	}

	public class SentReqHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER: {
				connect.sendRequest(Request
						.registerNotificationService((String) msg.obj));
				Log.i(TAG, "clinet register");

			}
				break;
			case MSG_CANCEL: {
				connect.sendRequest(Request
						.cancelNotificationService((String) msg.obj));
				Log.i(TAG, "clinet cancel");

			}
				break;
			case MSG_FEEDBACK: {
				// message format: "token|id"
				String[] msgArray = ((String) msg.obj).split("\\|");
				String token = msgArray[0];
				int dataBaseIdFromServer = Integer.valueOf(msgArray[1]);
				connect.sendRequest(Request.afterReceiveNotificationMessage(
						token, dataBaseIdFromServer));
				Log.i(TAG, "clinet feedback");
			}
				break;
			case MSG_PING: {
				Log.i(TAG, "clinet ping");
				// one ping thread at a time: the one of the previous reply stops
				if (pingThread != null) {
					pingThread.interrupt();
				}
				pingThread = new PingThread(connect, (String) msg.obj);
				pingThread.start();
			}
				break;
			case MSG_LOGIN: {
				connect.sendRequest(Request.login((String) msg.obj));
				Log.i(TAG, "clinet login");

			}
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
}
