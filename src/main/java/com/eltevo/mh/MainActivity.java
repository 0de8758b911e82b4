/*
 * Runs the home screen: a weather summary, an auto-rotating picture-news pager with a page
 * indicator, and a pull-to-refresh menu list, all first filled from data cached in AppContext.
 * initReq sends the weather, version-check, visit-log, menu and picture-news requests.
 * onReceiveAsyncResponse matches each reply by type (and by the MAIN_ACTIVITY tag for the version
 * check and failures), writes merged or fresh data back to AppContext, and redraws the matching
 * view. mHandler drives the pager rotation; onResume arms it and onPause cancels it. Exit happens
 * after a second back press within two seconds, or from the retry and update dialogs.
 */
package com.eltevo.mh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.context.AppContext;
import com.eltevo.mh.download.Downloader;
import com.eltevo.mh.mode.MenuInfo;
import com.eltevo.mh.mode.PicNews;
import com.eltevo.mh.mode.UpdateContent;
import com.eltevo.mh.util.UtilString;
import com.eltevo.mh.view.InfiniteLoopViewPager;
import com.eltevo.mh.view.InfiniteLoopViewPagerAdapter;
import com.eltevo.mh.view.MyPagerAdapter;
import com.eltevo.mh.view.MyViewPager;
import com.eltevo.mh.view.PointWidget;
import com.eltevo.mh.view.PullToRefreshView;
import com.eltevo.mh.vpn.WebviewActivity;
import com.eltevo.moudle.AppVisitLogRequest;
import com.eltevo.moudle.CheckUpdateVersionRequest;
import com.eltevo.moudle.CheckUpdateVersionResponse;
import com.eltevo.moudle.FailResponse;
import com.eltevo.moudle.GetMenuFullListRequest;
import com.eltevo.moudle.GetMenuFullListResponse;
import com.eltevo.moudle.GetPictureNewsRequest;
import com.eltevo.moudle.GetPictureNewsResponse;
import com.eltevo.moudle.GetTodayWeatherRequest;
import com.eltevo.moudle.GetTodayWeatherResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Opened by onCreate, which registers a user before the inherited lifecycle hooks fill the layout.
 */
public class MainActivity extends BaseActivity {

	private PointWidget viewPage_ponit;
	private TextView temperature;
	private ImageView ivWeather;
	private ListView menuLv;
	private ImageView ivSetting;
	private List<MenuInfo> menuInfo;
	private MenuListAdapter menuLvAdapter;
	private InfiniteLoopViewPagerAdapter pagerAdapter;
	private ImageView ivSearch;
	private List<PicNews> picNews;
	private InfiniteLoopViewPager viewPager;
	/**
	 * Indexed by the parsed icon ID of a weather response, so an ID of n shows R.drawable.a(n);
	 * IDs outside 0..31 leave the icon as it was.
	 */
	private int weatherID[] = { R.drawable.a0, R.drawable.a1, R.drawable.a2,
			R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6,
			R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10,
			R.drawable.a11, R.drawable.a12, R.drawable.a13, R.drawable.a14,
			R.drawable.a15, R.drawable.a16, R.drawable.a17, R.drawable.a18,
			R.drawable.a19, R.drawable.a20, R.drawable.a21, R.drawable.a22,
			R.drawable.a23, R.drawable.a24, R.drawable.a25, R.drawable.a26,
			R.drawable.a27, R.drawable.a28, R.drawable.a29, R.drawable.a30,
			R.drawable.a31 };
	
	private AlertDialog alertDialog;

	/**
	 * Set by the first back press and cleared again by a timer thread two seconds later; a second
	 * press while it is true exits.
	 */
	private Boolean isExit = false;

	/**
	 * Assigned before super.onCreate, so any hook run from there already sees it set.
	 */
	private Context context;
	
	/**
	 * Delay in milliseconds between automatic pager advances.
	 */
	private int sleepTime = 3000;
	
	/**
	 * Tag sent with most requests; the version-check and failure branches of
	 * onReceiveAsyncResponse act only on replies carrying it.
	 */
	private int MAIN_ACTIVITY = 102;
	
	private PullToRefreshView pullToRefreshView;

	/**
	 * Shared holder for cached menus, picture news, the image loader, the location client and the
	 * isRun/isDown flags that gate the rotation.
	 */
	private AppContext ac = AppContext.getInstance();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;

		super.onCreate(savedInstanceState);
		
		// A blank stored user ID registers as the fixed guest name; otherwise the stored ID is
		// used. The stored mobile URL goes into the inherited mobileUrl field.
		SharedPreferences preference = getSharedPreferences("MH_SHARED", MODE_PRIVATE);
		String userid = preference.getString("MH_USERID", "");
		mobileUrl = preference.getString("MH_MOBILE_URL", "");
		if (userid == null || userid.equals("")) {
			registerFromMaster("SmartMHGuest");
		} else {
			registerFromMaster(userid);
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void findViews() {
		super.findViews();
		setTitleVisble(false);
	}

	/**
	 * Order matters: views must be found before listeners and adapters attach to them, and
	 * refreshMenuList needs the adapter that initMenuInfoListView creates.
	 */
	@Override
	protected void initViews() {
		initALLView();

		regMainListeners();

		startPicNewsViewpage();

		initMenuInfoListView();

		refreshMenuList();
	}

	// 图片新闻自动轮播
	private Handler mHandler = new Handler() {
		// Nothing happens unless at least two news pages exist. Message 0 advances one page and
		// re-arms itself; message 1 only re-arms, without moving. Re-arming needs ac.isRun (true
		// between onResume and onPause) and !ac.isDown.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (picNews != null && picNews.size() > 1) {

				switch (msg.what) {
				case 0:
					// The infinite adapter lets the index keep growing; MyOnPageChangeListener
					// maps it back to a real page.
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,
							true);
					if (ac.isRun && !ac.isDown) {
						mHandler.sendEmptyMessageDelayed(0, sleepTime);
					}
					break;

				case 1:
					if (ac.isRun && !ac.isDown) {
						mHandler.sendEmptyMessageDelayed(0, sleepTime);
					}
					break;

				}
			}
		}
	};

	private void initViewPagePonit() {
		viewPage_ponit.setPointPadding(3, 0, 3, 0);
		viewPage_ponit.setPointSize(15, 15);
		// One indicator dot per news item; picNews must be non-null here.
		viewPage_ponit.setPointCount(picNews.size());
	}

	protected void regMainListeners() {
		super.regListeners();
		ivSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				slidingMenu.showRightView();
			}
		});
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = AppContext.searchUrl;
				Intent intent = new Intent();
				intent.setClass(context, WebviewActivity.class);
				intent.putExtra(WebviewActivity.WEBURL, url);
				context.startActivity(intent);

			}
		});
		
		// A pull on the header resends every home request; the spinner stops when a menu reply or
		// a tagged menu failure arrives.
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				initReq();
				
			}
		});

	}

	@Override
	protected void initReq() {
		//请求天气
		GetTodayWeatherRequest getCurrentDayWeatherRequest = new GetTodayWeatherRequest();
		asyncSendRequest(getCurrentDayWeatherRequest,MAIN_ACTIVITY);
		Log.i("MainActivity", "eeeeeee");

		//请求版本更新
		CheckUpdateVersionRequest checkUpdateVersionRequest = new CheckUpdateVersionRequest();
		checkUpdateVersionRequest.setDeviceId(UtilString.getIMIE(context));
		// The installed versionCode is sent as a decimal string, or "0" if it cannot be read.
		checkUpdateVersionRequest.setVersion(getCurrentVersionCode() + "");
		asyncSendRequest(checkUpdateVersionRequest,MAIN_ACTIVITY);

		// 发送访问日志
		AppVisitLogRequest appVisitLogRequest = new AppVisitLogRequest();
		appVisitLogRequest.setDeviceId(UtilString.getIMIE(this));
		asyncSendRequest(appVisitLogRequest);

		//请求菜单列表
		GetMenuFullListRequest getMenuFullListRequest = new GetMenuFullListRequest();
		asyncSendRequest(getMenuFullListRequest,MAIN_ACTIVITY);

		//请求图片新闻
		GetPictureNewsRequest getPictureNewsRequest = new GetPictureNewsRequest();
		asyncSendRequest(getPictureNewsRequest,MAIN_ACTIVITY);
	}

	@SuppressLint("NewApi")
	private void initALLView() {
		setContentView(R.layout.main_layout);
		viewPage_ponit = (PointWidget) findViewById(R.id.home_adv_ponit);
		temperature = (TextView) findViewById(R.id.main_layout_weather_tv);
		ivWeather = (ImageView) findViewById(R.id.main_layout_weather_iv);
		menuLv = (ListView) findViewById(R.id.listview);
		// Over-scroll is turned off on the list, and the footer is disabled below, so only the
		// pull-down header refresh is active.
		menuLv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setmFooterable(false);
		ivSetting = (ImageView) findViewById(R.id.main_iv_setting);
		ivSearch = (ImageView) findViewById(R.id.main_iv_search);
		viewPager = (InfiniteLoopViewPager) findViewById(R.id.pager);
	}

	protected void initMenuInfoListView() {
		// Starts from the cached menu list; the server reply later merges into it.
		menuInfo = ac.getMenuInfo();
		menuLvAdapter = new MenuListAdapter(this, menuInfo);
		menuLv.setAdapter(menuLvAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		ac.isRun = true;
		// The adapter is non-null only after initViews ran, so the list refresh and rotation start
		// are skipped until then.
		if (menuLvAdapter != null) {

			refreshMenuList();
			
			mHandler.sendEmptyMessageDelayed(0, sleepTime);
		}
		

	}

	@Override
	protected void onPause() {
		super.onPause();
		ac.isRun = false;
		// Dropping every pending message, with isRun false, stops the rotation until the next
		// onResume.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Requires menuLvAdapter; it re-reads AppContext so changes made elsewhere show up.
	 */
	private void refreshMenuList() {
		menuLvAdapter.setList(ac.getMenuInfo());
		menuLvAdapter.notifyDataSetChanged();
	}

	private void startPicNewsViewpage() {
		// With no cached news the pager stays empty until a GetPictureNewsResponse builds it.
		picNews = ac.getNewsPicture();
		if (picNews != null) {

			pagerAdapter = new InfiniteLoopViewPagerAdapter(
					new MyLoopViewPagerAdatper(this));

			// The handler is handed to the pager, so it can post messages to mHandler as well.
			viewPager.setInfinateAdapter(mHandler, pagerAdapter);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

			pagerAdapter.notifyDataSetChanged();
			initViewPagePonit();
		}
	}

	@Override
	public void onBackPressed() {
		exitByTwoClick();
	}

	/**
	 * 按两次退出程序
	 */
	private void exitByTwoClick() {
		// Each first press schedules a new one-shot timer; the flag it clears is written from the
		// timer thread.
		Timer tExit = null;
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			exit();
		}
	}

	public void reSendCheckreq() {
		// Reuses a dialog that is still on screen, so repeated failures do not stack dialogs.
		if (alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("网络不给力，请检查您的网络是否连接正常")
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							initReq();
						}
					}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							exit();

						}

					}).show();

		}
	}

	private void exit() {
		// Besides closing the screen, stops location updates by unregistering the listener and
		// stopping the shared location client.
		finish();
		AppContext.getInstance().unRegisterLocationListener();// 取消注册监听
		AppContext.getInstance().getLocationClient().stop();

	}

	@Override
	protected void onReceiveAsyncResponse(Response resp,Request request, int tag) {
		super.onReceiveAsyncResponse(resp,request, tag);
		//请求当前天气
		if(resp instanceof GetTodayWeatherResponse){
			Log.i("MainActivity", "123123123");
			final GetTodayWeatherResponse getCurrentDayWeatherResponse = (GetTodayWeatherResponse)resp;
			temperature
			.setText(getCurrentDayWeatherResponse.getMinTemperature() + "℃/"
					+ getCurrentDayWeatherResponse.getMaxTemperature() + "℃");
			
			final String url = getCurrentDayWeatherResponse.getLink();
			// A non-numeric icon ID falls back to 0, so "abc" shows a0, "7" shows a7, and "40"
			// fails the range check and leaves the icon unchanged.
			int iconId = 0;
			try {
				iconId = Integer.parseInt(getCurrentDayWeatherResponse.getIconId());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(iconId >= 0 && iconId < weatherID.length ){
				ivWeather.setImageResource(weatherID[iconId]);
			}

			// One listener serves both the icon and the temperature text; a null or blank link
			// makes the click do nothing.
			View.OnClickListener myOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (url != null && !"".equals(url.trim())) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								WebviewActivity.class);
						intent.putExtra(WebviewActivity.WEBURL, url);
						startActivity(intent);
					}
				}
			};
			// 设置天气图标的点击事件
			ivWeather.setOnClickListener(myOnClickListener);
			temperature.setOnClickListener(myOnClickListener);
		}else//请求成功获取菜单信息
		if (resp instanceof GetMenuFullListResponse) {
			// Any menu reply ends the pull-to-refresh spinner, whatever the merge below does.
			pullToRefreshView.onHeaderRefreshComplete();
			GetMenuFullListResponse getMenuFullListResponse = (GetMenuFullListResponse)resp;
			// With a non-empty list already shown, the server list is merged into the cached list;
			// otherwise it replaces the cache outright.
			if (menuInfo != null && menuInfo.size() > 0) {
				List<MenuInfo> templist = getMenuFullListResponse.getMenuInfos();
				List<MenuInfo> tempRemoveList = new ArrayList<MenuInfo>();
				menuInfo = ac.getMenuInfo();
				// Matching uses MenuInfo equality via contains and indexOf; cached items the
				// server no longer lists are dropped first.
				for (MenuInfo mi : menuInfo) {
					if (!templist.contains(mi)) {
						tempRemoveList.add(mi);

					}
				}
				menuInfo.removeAll(tempRemoveList);

				// Items that match keep their place and local flags but take the server's version,
				// title, icon URL and module URL. Example: cached version 2 and server version 3
				// sets showNew; equal versions leave showNew as it was. Unmatched server items are
				// appended in server order, hidden from the main screen and not marked new.
				for (int i = 0; i < templist.size(); i++) {
					MenuInfo temp = templist.get(i);
					int index = menuInfo.indexOf(templist.get(i));
					if (index >= 0) {
						int oldVer = menuInfo.get(index).getMenuVersion();
						int newVer = temp.getMenuVersion();
						System.out.println("oldVer=========" + oldVer);
						System.out.println("newVer=========" + newVer);
						if (oldVer < newVer) {
							menuInfo.get(index).setShowNew(true);
						}
						menuInfo.get(index).setMenuVersion(newVer);
						menuInfo.get(index).setTitle(temp.getTitle());
						menuInfo.get(index).setMenuIconURL(
								temp.getMenuIconURL());
						menuInfo.get(index).setModuleURL(temp.getModuleURL());
					} else {
						temp.setShowInMainScreen(false);
						temp.setShowNew(false);
						menuInfo.add(temp);
					}
				}
				ac.setMenuInfo(menuInfo);

			} else {
				System.out.println("new123231=========menuInfo");

				menuInfo = getMenuFullListResponse.getMenuInfos();
				ac.setMenuInfo(menuInfo);

			}
			menuLvAdapter.setList(menuInfo);
			menuLvAdapter.notifyDataSetChanged();	
		}else
		//首页图片新闻
		if(resp instanceof GetPictureNewsResponse){
			GetPictureNewsResponse getPictureNewsResponse = (GetPictureNewsResponse)resp;
			// Rebuilds the adapter and indicator around the new list and stores it in AppContext
			// for the next start.
			picNews = getPictureNewsResponse.getPicNews();
			
			ac.setNewsPicture(picNews);

			pagerAdapter = new InfiniteLoopViewPagerAdapter(
					new MyLoopViewPagerAdatper(this));
			viewPager.setInfinateAdapter(mHandler, pagerAdapter);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

			pagerAdapter.notifyDataSetChanged();
			initViewPagePonit();
			
		}else//检查客户端更新
		if (resp instanceof CheckUpdateVersionResponse && tag == MAIN_ACTIVITY) {
			CheckUpdateVersionResponse checkUpdateVersionResponse = (CheckUpdateVersionResponse) resp;
			String newVersion = checkUpdateVersionResponse.getVersion();
			boolean isForceUpdate = checkUpdateVersionResponse.isForceUpdate();
			String downloadUrl = checkUpdateVersionResponse.getDownloadURL();
			boolean shouldUpdate = false;
			ArrayList<UpdateContent> updateContent = checkUpdateVersionResponse
					.getAppUpdateContentList();
				try {
					shouldUpdate = checkVersionCode(Integer
							.parseInt(newVersion));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			if (shouldUpdate){
				hintUpdate(downloadUrl, isForceUpdate, updateContent);
			}
		} else if(resp instanceof FailResponse && tag == MAIN_ACTIVITY){
			FailResponse failResponse = (FailResponse)resp;
			// A failed tagged menu request still has to stop the refresh spinner.
			if (request instanceof GetMenuFullListRequest) {
				pullToRefreshView.onHeaderRefreshComplete();
			}
			// Only the NOT_FOUND failure type offers the retry/exit dialog; other failures are
			// silent here.
			if(failResponse.getFailType() == FailResponse.FailType.NOT_FOUND){
				reSendCheckreq();
			}
		}
	}

	/**
	 * 获得当前版本
	 */
	private int getCurrentVersionCode() {
		// Returns 0 when the package info cannot be read.
		int versionCode = 0;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			/* ignored */
		}
		return versionCode;
	}

	/**
	 * 检查版本
	 * 
	 * @param newVersionCode
	 */
	private boolean checkVersionCode(int newVersionCode) {
		// Example: server version 12 against installed 11 gives true; 11 or lower, or a lookup
		// failure, gives false.
		boolean shouldUpdate = false;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			int versionCode = info.versionCode;
			System.out.println(versionCode + "----------versionCode");
			System.out
					.println(newVersionCode + "----------newVersionCode");
			if (newVersionCode > versionCode) {
				shouldUpdate = true;
			}
		} catch (Exception e) {
			/* ignored */
		}
		return shouldUpdate;
	}

	private void hintUpdate(final String downloadUrl,
			final boolean isForceUpdate, ArrayList<UpdateContent> updateContents) {
		// Each update note becomes one CRLF-ended line of the dialog message; a null list gives an
		// empty message.
		StringBuffer sbContent = new StringBuffer();
		if (updateContents != null) {

			for (int i = 0; i < updateContents.size(); i++) {
				sbContent.append(updateContents.get(i).getContent() + "\r\n");
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A forced update can only be left through its buttons.
		builder.setCancelable(!isForceUpdate);
		builder.setTitle("有新版本啦！")
				.setMessage(sbContent + "")
				.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A blank or missing download URL only shows a toast, and a forced
								// update then exits the app.
								if (downloadUrl != null
										&& !"".equals(downloadUrl.trim())) {

									Downloader downloader = new Downloader(
											MainActivity.this, downloadUrl);
									downloader.startDownlod();

								} else {
									Toast.makeText(context, "下载地址不存在", Toast.LENGTH_LONG)
											.show();
									if (isForceUpdate) {
										exit();
									}
								}

							}
						})
				.setNegativeButton("以后再说",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining a forced update exits. Otherwise the layout is
								// inflated again, listeners are registered on the new views, and
								// the menu adapter's data is refreshed.
								if (isForceUpdate) {
									exit();
								} else {
									initALLView();

									regMainListeners();
									refreshMenuList();
								}
							}
						}).show();

	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; the static
	 * synchronized list records shown URIs for all instances, so later loads of the same URI
	 * appear without the fade.
	 */
	@SuppressLint("NewApi")
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		private Context context;
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		public AnimateFirstDisplayListener(Context context) {
			this.context = context;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Pages come from the live picNews field, so replacing that list changes what getCount and
	 * instantiateItem see.
	 */
	private class MyLoopViewPagerAdatper extends MyPagerAdapter {

		private Context context;

		private ImageLoader imageLoader;
		private ImageLoadingListener animateFirstListener;
		DisplayImageOptions options;

		public MyLoopViewPagerAdatper(Context context) {
			this.context = context;
			animateFirstListener = new AnimateFirstDisplayListener(context);
			imageLoader = AppContext.getInstance().getImageLoader();

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(0).showImageForEmptyUri(0)
					.showImageOnFail(0).cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}

		@Override
		public int getCount() {
			return picNews == null ? 0 : picNews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the inflated view itself, which destroyItem removes again.
			return view == (View) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PicNews advert = picNews.get(position);
			View convertView = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.viewpager_item1, null);
			LinearLayout llback = (LinearLayout) convertView
					.findViewById(R.id.viewpager_news_item_ll);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.viewpager_item_tupian);
			TextView tv = (TextView) convertView
					.findViewById(R.id.viewpager_item_tv_title);
			// Alpha 120 of 255 makes the title strip's background partly see-through over the
			// picture.
			llback.getBackground().setAlpha(120);
			tv.setText(advert.getTitle());
			imageLoader.displayImage(advert.getPictureUrl(), imageView, options);
			// Tagging the view with its URL ties the ImageView to the picture it was asked to
			// show.
			imageView.setTag(advert.getPictureUrl());
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = advert.getDetailUrl();
					// Only a non-blank detail URL opens the web view.
					if (url != null && !"".equals(url.trim())) {
						Intent intent = new Intent();
						intent.setClass(context, WebviewActivity.class);
						intent.putExtra(WebviewActivity.WEBURL, url);
						context.startActivity(intent);
					}
				}
			});

			container.addView(convertView);

			return convertView;

		}
	}

	private class MyOnPageChangeListener implements MyViewPager.OnPageChangeListener {

		/**
		 * Same values as the standard ViewPager scroll-state constants.
		 */
		public static final int SCROLL_STATE_DRAGGING = 1;
		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_SETTLING = 2;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Without this check an empty adapter would make the modulo divide by zero.
			if (pagerAdapter.getRealCount() == 0) {
				return;
			}
			// Example: with 5 real pages, pager position 12 lights dot 12 % 5 = 2.
			int realPosition = position % pagerAdapter.getRealCount();
			viewPage_ponit.setPoint(realPosition);
		}

	}

}
