// The start: runs the app in its host here, Robolectric, against the portal and push stand-ins.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.mh.MainActivity;
import com.eltevo.mh.R;
import com.eltevo.mh.mode.MenuInfo;
import com.eltevo.mh.mode.PicNews;
import com.eltevo.pushservice.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * mvn -B test -Dtest=StartApp: launches MainActivity as the launcher would and prints what the
 * home screen shows and the push token the service got.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PortalServer portal = new PortalServer();
		PushServer push = new PushServer();
		AppContext app = AppContext.getInstance();
		AppContext.baseUrl = portal.url();
		AppContext.pushUrl = portal.url() + "RegUser";
		app.getSharedPreferences("config_setting", Context.MODE_PRIVATE).edit()
				.putString("address", push.getAddress()).commit();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		TextView temperature = (TextView) activity.findViewById(R.id.main_layout_weather_tv);
		ListView tiles = (ListView) activity.findViewById(R.id.listview);
		Intent service = null;
		String token = null;
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && (token == null || app.getNewsPicture() == null
				|| tiles.getCount() == 0 || temperature.getText().length() == 0)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = Shadows.shadowOf(app).getNextStartedService();
			if (started != null && service == null) {
				// Robolectric records started services; the host creates this one as Android would.
				service = started;
				Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
			}
			token = app.getSharedPreferences("notification", Context.MODE_PRIVATE).getString("token", null);
			Thread.sleep(50);
		}

		System.out.println("temperature: " + temperature.getText());
		if (app.getNewsPicture() != null) {
			for (PicNews news : app.getNewsPicture()) {
				System.out.println("news: " + news.getTitle());
			}
		}
		for (MenuInfo tile : app.getMenuInfo()) {
			if (tile.isShowInMainScreen()) {
				System.out.println("tile: " + tile.getTitle());
			}
		}
		System.out.println("push token: " + token);
		push.close();
		portal.stop();
	}
}
