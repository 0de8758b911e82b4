/*
 * Network helpers for the push service. It reads the server address from a bundled properties
 * asset and lets a value saved in the config_setting preferences override it. It also reports
 * connectivity through the system ConnectivityManager, and each check returns false when given a
 * null Context. getInstance builds a fresh object on each call, so the cached address lives only
 * as long as one instance.
 */
package com.eltevo.pushservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/*************************************************
 *Description		:	网络 工具类
 **************************************************/
public class NetUtil {

    public static final String TAG = NetUtil.class.getSimpleName();

    private final boolean IF_DEBUG = true;

    /**
     * Caches the resolved address after the first getServiceAddress call on this instance.
     */
    private String serviceAddress;
    public NetUtil() {

    }

    public String getServiceAddress(Context context) {
        // Reads the address key from the notification.properties asset on every call, even when
        // the cached value is what gets returned.
        String address = loadProperties(context, "notification.properties").getProperty("address");

        if (IF_DEBUG) {
            Log.d(TAG, "Smartbox server address is: " + address);
            Log.d("qatest", "Smartbox server address is: " + address);
        }                /*------ 解析地址 ------*/

        // Resolution runs once per instance: the address key under config_setting wins, otherwise
        // the asset value is kept.
        if (serviceAddress == null) {
            // Expects a host:port form; a part count other than two is only logged, and the
            // address is still used.
            String[] addressParts = address.split("\\:");
            if (addressParts.length != 2) {
                Log.e(TAG, "Smartbox server address parse error!");
            }
            /*------ 获取配置文件 ------*/
            SharedPreferences sp = context.getSharedPreferences("config_setting", Context.MODE_PRIVATE);
            /*------ 读取配置地址，缺省为文件中的地址 ------*/
            serviceAddress = sp.getString("address", address);
        }
        System.out.println(serviceAddress + "===\u670d\u52a1\u5668\u5730\ufffd?");

        return serviceAddress;
    }


    public Properties loadProperties(Context context, String filename) {

        // Returns null instead of an empty Properties when the asset cannot be opened, so callers
        // must check for null.
        Properties prop = new Properties();
        // try-with-resources closes the stream whether loading succeeds or fails.
        try (InputStream is = context.getAssets().open(filename)) {
            prop.load(is);
        } catch (IOException e) {
            Log.w(TAG, "can't find file: " + filename, e);
            /*------ 文件加载失败 ------*/
            prop = null;
        }
        return prop;
    }

    /*
     * 描述：获取该工具类实例
     *
     * @return NetUtil 类实例
     */
    public static NetUtil getInstance() {
        // Each call returns a new instance with an empty address cache.
        return new NetUtil();
    }

    /*
     * 描述：判断网络是否连接
     */
    public boolean isNetworkConnected(Context context) {

        // Connected here means an active network exists and reports itself available. With no
        // active network the method returns false.
        if (context != null) {
            // 得到系统网络连接管理器   
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获得当前网络连接信息对象   
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();

            if (mNetworkInfo != null) {
                // 返回是否有网络连接   
                return mNetworkInfo.isAvailable();
            }
        }

        return false;
    }


    /*
     * 描述： 检测渠道 网络获取情况 。
     */

    public boolean isMobileConnected(Context context) {
        boolean isMobileConnected = false;

        if (context != null) {
            // 得到系统网络连接管理器   
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获得mobile当前网络连接信息对象   
            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mMobileNetworkInfo != null) {
                // 获得状态
                State mobileNetworkState = mMobileNetworkInfo.getState();
                // Both CONNECTED and CONNECTING count as connected, so a link that is still being
                // set up returns true.
                if (mobileNetworkState == State.CONNECTED || mobileNetworkState == State.CONNECTING) {
                    isMobileConnected = true;
                }
            }
        }

        return isMobileConnected;
    }

	
	/*
     * 描述： 检测渠道 网络获取情况 。
	 */

    public boolean isWifiConnected(Context context) {
        if (context != null) {
            // 得到系统网络连接管理器   
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获得WiFi当前网络连接信息对象   
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mWiFiNetworkInfo != null) {
                // 获得状态
                State wifiNetworkState = mWiFiNetworkInfo.getState();
                // Applies the same rule as the mobile check to the Wi-Fi network info.
                if (wifiNetworkState == State.CONNECTED || wifiNetworkState == State.CONNECTING) {
                    return true;
                }
            }
        }

        return false;
    }
}
