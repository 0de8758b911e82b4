/*
 * Binder service object handed to one client app, which is identified by its appCode. It records
 * the app's callback and notification flag in the shared DataContainer maps. It keeps per-app
 * filter conditions and an enabled flag in the notification SharedPreferences, under keys built
 * from the appCode. At construction it links a death handler to the client's check-binder, so
 * those map entries are dropped when the client process dies.
 */
package com.eltevo.pushservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.eltevo.notification.aidl.Condition;
import com.eltevo.notification.aidl.INotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceCallBack;
import com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack;
import com.eltevo.pushservice.connect.Connect;
import com.eltevo.pushservice.data.DataContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************
 *Description		:	通知服务框架
 **************************************************/

public class NotificationServiceAIDl extends INotificationServiceAIDL.Stub {

	private static final String TAG ="service frame";

	/**
	 * Key for every map entry and preference written by this instance.
	 */
	private String appCode;

	private Connect conn;

	private SharedPreferences notificationSP;

	public NotificationServiceAIDl(Context context, String appCode, INotificationServiceCheckBinderCallBack checkBinderCallback, Connect conn) {
		super();
		// The death link registered next uses this same appCode, so it clears the entries that
		// registerCallback and setNotificationStatus write.
		this.appCode = appCode;
		this.conn = conn;

		// 发现服务死了，应该移除
		notifyBinedrDied(appCode, checkBinderCallback.asBinder());

		notificationSP = context.getSharedPreferences("notification",
				Context.MODE_PRIVATE);
	}

	private void logSP() {
		Log.e("XXXX", "notificationSP: " + notificationSP.getAll().values());
	}

	@Override
	public void registerCallback(INotificationServiceCallBack cb)
			throws RemoteException {

		// A null callback or appCode is ignored, and a second registration replaces the earlier
		// callback for the same app.
		if (cb != null && this.appCode != null) {
			DataContainer.callbackMap.put(this.appCode, cb);
			Log.d(TAG, "registerCallback appCode:" + this.appCode);
		}

	}

	@Override
	public String getToken() throws RemoteException {

		// Returns whatever the Connect instance passed to the constructor currently holds; nothing
		// is cached here.
		String deviceTokenS = conn.getToken();
		Log.d(TAG, "getToken " + deviceTokenS);
		return deviceTokenS;
	}

	@Override
	public void setNotificationStatus(boolean isShow) throws RemoteException {

		// Stored in the shared appMap, from which binderDied removes this app's entry.
		DataContainer.appMap.put(appCode, isShow);
		Log.d(TAG, "appCode: " + appCode + " ishow: " + isShow);

	}

	@Override
	public void setFilterCondition(Condition[] conditions) throws RemoteException {
		saveFilterCondition(conditions);
	} 

	/**
	 * 备份通知过滤条件
	 * 
	 */
	private void saveFilterCondition(Condition[] conditions){
		
		// Each condition becomes a JSON object with appCode and appStatus, and the objects are
		// joined with a | separator. For example, one enabled condition for app a is stored as
		// {"appCode":"a","appStatus":true}. An empty array stores the empty string, and any
		// earlier value is overwritten.
		StringBuilder sb = new StringBuilder();
		
		for (int i=0;i<conditions.length;i++) {
			sb.append(objectToString(conditions[i]));
			sb.append("|");
		}
		// 去掉末尾的分隔符
		if (sb.length() > 0) {
			sb.delete(sb.length()-1, sb.length());
		}
		
		SharedPreferences.Editor editor = notificationSP.edit();
		editor.putString("plugin.appcode." + this.appCode, sb.toString());
		// commit writes synchronously, so a getFilterCondition call right after this sees the new
		// value.
		editor.commit();
	}

	/**
	 * 将Appcode 和 appStatus 转换为在 shardpreference 中存储的格式
	 */
	private String objectToString(Condition condition){
		
		Map<String,Object> coditionMap = new HashMap<>();
		
		coditionMap.put("appCode", condition.getAppCode());
		coditionMap.put("appStatus", condition.isAppStatus());
		
		JSONObject job = new JSONObject(coditionMap);
		
		return job.toString();
	}
	
	/**
	 * 将在shardpreference存储的格式 转换为 Condition
	 * 
	 * @param tmpSave	shardpreference存储的值
	 */
	private Condition stringToObject(String tmpSave){
		
		// On a parse failure the Condition is returned with its default fields, so the result is
		// never null.
		Condition condition = new Condition();
		JSONObject job;
		
		try {
			
			job = new JSONObject(tmpSave);
			condition.setAppCode(job.getString("appCode"));
			condition.setAppStatus(job.getBoolean("appStatus"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return condition;
	}	
	
	@Override
	public Condition[] getFilterCondition() {
		
		// Stays null when nothing was ever saved for this app, which callers can tell apart from
		// an empty saved list.
		Condition[] conditionArray = null;
		
		String conditions = notificationSP.getString("plugin.appcode." + this.appCode, null);

		if (conditions != null) {
			
			// '|' is a regex metacharacter, so it is escaped to split on the literal separator.
			// An empty array was saved as "", which holds no condition.
			String[] conditionsStr = conditions.isEmpty() ? new String[0] : conditions.split("\\|");
			
			conditionArray = new Condition[conditionsStr.length];
			for(int i=0;i<conditionsStr.length;i++) {
				Condition condition = stringToObject(conditionsStr[i]);
				if (condition != null) {
					conditionArray[i] = condition;
				}
			}
			return conditionArray;
		} else {
			return conditionArray;
		}
	}

	private boolean notifyBinedrDied(String appCode, IBinder cb) {

		// Returns true only if the link was registered. linkToDeath throws RemoteException when
		// the remote process is already dead, which leaves the result false.
		boolean result = false;
		NotificationServiceDeathHandler deathHandler = new NotificationServiceDeathHandler(
				appCode, cb);
		try {
			// 注册 Binder 死亡代理，对端进程死亡时回调 binderDied
			cb.linkToDeath(deathHandler, 0);
			result = true;
		} catch (RemoteException e) {
		}
		return result;
	}

	@Override
	public void setNotificationserviceStatus(boolean isEnabled)
			throws RemoteException {
		
		SharedPreferences.Editor editor = notificationSP.edit();
		editor.putBoolean("main.appcode." + this.appCode, isEnabled);
		editor.commit();

	}

	@Override
	public boolean getNotificationserviceStatus() throws RemoteException {
		
		// Defaults to enabled when no value has been saved for this app.
		return notificationSP.getBoolean("main.appcode." + this.appCode, true);
		
	}
	
}
