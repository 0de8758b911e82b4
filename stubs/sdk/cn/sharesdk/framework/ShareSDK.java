// Stand-in for the ShareSDK framework: initSDK as AboutActivity calls it; there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
