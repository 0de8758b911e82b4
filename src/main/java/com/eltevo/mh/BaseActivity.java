/*
 * Builds a shared screen frame that subclasses fill in: a sliding menu with a right-hand menu
 * panel and a center panel holding a title bar and a content area. onCreate wires the frame and
 * restores the saved user and session into AppContext. It then calls the subclass hooks
 * setContentView(), findViews(), regListeners(), initViews() and initReq() in that order. Requests
 * go out through the shared Client. Replies and login events arrive on other callbacks and pass
 * through one Handler, so onReceiveAsyncResponse and the menu refresh run on the thread that
 * created the activity. Exiting re-registers the device under a guest id with the push server and
 * kills the process once that call is answered.
 */
package com.eltevo.mh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.context.AppContext;
import com.eltevo.json.client.Client;
import com.eltevo.mh.view.SlidingMenu;
import com.eltevo.mh.vpn.WebviewActivity;
import com.eltevo.moudle.FailResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.pushservice.HttpUtil;

public class BaseActivity extends Activity {

    /**
     * Taken from the AppContext singleton when the instance is built, so every screen sends and
     * receives through the same Client.
     */
    protected Client client = AppContext.getInstance().getClient();

    private View layoutRightMenu, layoutCenter;

    private LinearLayout llContent;

    protected RelativeLayout titleBar;
    protected ImageView ivBack, ivSetting, imgLogo;

    protected LinearLayout llRightAbout, llbook, llUser, llTemperature,
            llfeedback, llexit, llMobileOffice;

    protected TextView tvTitle, tvUser, mTvMobileOffice;

    protected SlidingMenu slidingMenu;

    /**
     * Tags placed in Message.arg1 so the handler can tell which kind of event a message carries.
     */
    private static final int HANDLER_RECEIVE = 1000;
    private static final int LOGIN = 1001;

    /**
     * Target page for the mobile-office menu entry; it is loaded from preferences in onCreate and
     * refreshed on login.
     */
    protected String mobileUrl = "";

    // Set when the user confirms exit: the process ends once the guest registration is answered.
    private boolean exiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because this class overrides setContentView to add views
        // into the content area, which does not exist yet at this point.
        super.setContentView(R.layout.base_scrollmenu);

        AppContext.getInstance().addListener(loginListener);

        // Uses super.findViewById because the override below searches only the center panel, while
        // the sliding menu lives in the window layout.
        slidingMenu = (SlidingMenu) super.findViewById(R.id.base_slide_menu);
        layoutRightMenu = View.inflate(this, R.layout.menu_right, null);

        // Must be inflated before the lookups that follow, since they go through the overridden
        // findViewById and so search this center panel.
        layoutCenter = View.inflate(this, R.layout.base_layout, null);

        llContent = (LinearLayout) findViewById(R.id.base_ll_content);
        llTemperature = (LinearLayout) findViewById(R.id.base_ll_temperature);
        tvTitle = (TextView) findViewById(R.id.base_tv_title);
        ivBack = (ImageView) findViewById(R.id.base_iv_back);
        ivSetting = (ImageView) findViewById(R.id.base_iv_setting);
        titleBar = (RelativeLayout) findViewById(R.id.base_rl_title);
        imgLogo = (ImageView) findViewById(R.id.base_iv_logo);

        llRightAbout = (LinearLayout) layoutRightMenu
                .findViewById(R.id.menu_right_ll_about);
        llbook = (LinearLayout) layoutRightMenu
                .findViewById(R.id.menu_right_ll_book);
        llUser = (LinearLayout) layoutRightMenu
                .findViewById(R.id.menu_right_ll_user);
        tvUser = (TextView) layoutRightMenu
                .findViewById(R.id.menu_right_tv_user);

        llMobileOffice = (LinearLayout) layoutRightMenu
                .findViewById(R.id.menu_right_ll_mobile_office);
        mTvMobileOffice = (TextView) layoutRightMenu
                .findViewById(R.id.menu_right_tv_mobile_office);

        SharedPreferences preference = getSharedPreferences("MH_SHARED",
                MODE_PRIVATE);
        // 从sharedpreferences中读取userid和sessionid，然后设置到appcontext中
        String userid = preference.getString("MH_USERID", "");
        String sessionid = preference.getString("MH_SESSIONID", "");
        boolean isShow = preference.getBoolean("MH_ISSHOWMOBILE", false);
        AppContext.getInstance().setUserId(userid);
        AppContext.getInstance().setSessionId(sessionid);
        mobileUrl = preference.getString("MH_MOBILE_URL", "");
        // An empty stored user id means no one is logged in; in that case the mobile-office entry
        // stays hidden whatever the stored flag says.
        if (userid != null && !userid.equals("")) {
            tvUser.setText(userid);
            if (isShow) {
                llMobileOffice.setVisibility(View.VISIBLE);
                mTvMobileOffice.setText(preference.getString(
                        "MH_MOBILE_CONTENT", ""));
            } else {
                llMobileOffice.setVisibility(View.GONE);
            }
        } else {
            llMobileOffice.setVisibility(View.GONE);
            tvUser.setText("未登录");
        }

        llexit = (LinearLayout) layoutRightMenu
                .findViewById(R.id.menu_right_ll_exit);
        llfeedback = (LinearLayout) layoutRightMenu
                .findViewById(R.id.menu_right_ll_feedback);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The integer division runs first and makes the menu width about 70% of the screen,
        // rounded down to a multiple of 35; for 1080 px, 1080 / 50 = 21 and 21 * 35 = 735 px.
        slidingMenu.setAlignScreenWidth(dm.widthPixels / 50 * 35);
        slidingMenu.setRightView(layoutRightMenu);
        slidingMenu.setCenterView(layoutCenter);
        slidingMenu.setScrollEnable(true);

        // Subclass hooks run only after the frame, llContent and the title views exist, so
        // subclasses can add content and look up their views in the center panel.
        setContentView();
        findViews();
        regListeners();
        initViews();
        // Registered before initReq so that replies to requests a subclass sends there reach
        // onReceiveAsyncResponse.
        client.addOnReceiveListener(onReceiveListener);
        initReq();
    }

    protected void setScrollEnable(boolean isEnable) {
        slidingMenu.setScrollEnable(isEnable);
    }

    protected void setTitleVisble(boolean isVisble) {
        titleBar.setVisibility(isVisble ? View.VISIBLE : View.GONE);
    }

    protected void setTitleLogoVisble(boolean isVisble) {
        imgLogo.setVisibility(isVisble ? View.VISIBLE : View.GONE);
    }

    // 子类的视图都在中间布局中查找
    @Override
    public View findViewById(int id) {
        // Views of the right menu are not reachable this way; they are looked up on
        // layoutRightMenu directly.
        return layoutCenter.findViewById(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregisters from the shared client and the app context so that responses and logins
        // no longer reach this destroyed screen.
        client.removeOnReceiveListener(onReceiveListener);
        AppContext.getInstance().removeListener(loginListener);
    }

    /**
     * Does nothing unless the user confirmed exit; both push callbacks call it, so the process
     * ends only after registration is answered, whether it succeeds or fails.
     */
    private void killIfExiting() {
        if (exiting) {
            android.os.Process.killProcess(android.os.Process.myPid());
            android.os.Process.killProcess(android.os.Process.myTid());
        }
    }

    /**
     * Registers uid and the device id with the push server. On success it broadcasts
     * "com.android.push.receiver"; on failure it only logs. Either way, after a confirmed exit it
     * then kills the process.
     */
    protected void registerFromMaster(String uid) {
        final String id = uid;

        // The request carries the push server URL, the app package, a fixed account string, the
        // uid and the device id read from TelephonyManager.
        HttpUtil httpUtil = new HttpUtil(
                AppContext.pushUrl,
                AppContext.getInstance().getPackageName(), "eltevo", uid,
                getDeviceInfo());

        httpUtil.setListener(new HttpUtil.SendRequestLinstener() {
            @Override
            public void onRequestSuccess(String entity) {
                Log.i("pushtest","发送广播了DeviceInfo:"+
                        getDeviceInfo()+"  uid:"+ id+"   package:"+AppContext.getInstance().getPackageName());
                Intent intent = new Intent("com.android.push.receiver");
                sendBroadcast(intent);
                killIfExiting();
            }

            @Override
            public void onRequestFailue(String entity) {
                Log.i("pushtest","请求push平台失败" +entity);
                killIfExiting();
            }
        });

        httpUtil.startRequest();
    }

    /**
     * Reads the telephony device id; it is read again each time the success callback logs it.
     */
    private String getDeviceInfo() {
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * A String overload next to Activity.setTitle; it writes to the title TextView in the center
     * panel rather than to the window title.
     */
    public void setTitle(String title) {
        this.tvTitle.setText(title);
    }

    // ----------------------------设置屏幕UI-------------------------
    protected void setContentView() {
    }

    protected void findViews() {
    }

    /**
     * An override that does not call super leaves the back button, the mobile-office entry and
     * every right-menu entry without click handlers.
     */
    protected void regListeners() {
        llMobileOffice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this,
                        WebviewActivity.class);
                intent.putExtra("url", mobileUrl);
                startActivity(intent);
            }

        });
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // An empty listener makes the title bar clickable, so it consumes taps instead of passing
        // them to views beneath it.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        llbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, EditMenuItemActivity.class);
                startActivity(intent);
                // After starting the subscription editor, the click is also logged through
                // AppContext.
                AppContext
                        .getInstance()
                        .sendWriteRequestLogReq(
                                "订阅", "",
                                1,
                                400);
            }
        });
        llfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, SuggestionActivity.class);
                startActivity(intent);
                AppContext
                        .getInstance()
                        .sendWriteRequestLogReq(
                                "意见反馈", "",
                                1,
                                400);
            }
        });

        llUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // A missing or empty session id opens the login page; any other value opens the
                // user center.
                if (AppContext.getInstance().getSessionId() == null
                        || AppContext.getInstance().getSessionId().equals("")) {
                    url = AppContext.loginUrl;
                } else {
                    url = AppContext.userCenterUrl;
                }
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, WebviewActivity.class);
                intent.putExtra(WebviewActivity.WEBURL, url);
                startActivity(intent);
            }

        });
        // 添加退出选项
        llexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder tipDialog = new AlertDialog.Builder(
                        BaseActivity.this);
                tipDialog.setTitle("提示").setMessage("是否确认退出")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // The device is registered again under the guest id; the
                                        // process is killed once that is answered.
                                        exiting = true;
                                        registerFromMaster("SmartMHGuest");
                                        // The screen closes right away, without waiting for the
                                        // guest registration to be answered.
                                        finish();

                                    }
                                }).setNegativeButton("取消", null).show();
            }
        });

        llRightAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, AboutActivity.class);
                startActivity(intent);
                AppContext
                        .getInstance()
                        .sendWriteRequestLogReq("关于",
                                "", 1,
                                400);
            }
        });
    }

    protected void initViews() {

    }

    protected void initReq() {

    }

    // -------------------asyncTask------------------
    // 异步请求数据
    public void asyncSendRequest(Request req) {
        // Passing a null tag means the reply reaches onReceiveAsyncResponse with tag 0.
        asyncSendRequest(req, null);
    }

    protected void asyncSendRequest(Request req, Object tag) {
        client.asyncSendRequest(req, tag);
    }

    private Client.OnReceiveListener onReceiveListener = new Client.OnReceiveListener() {

        @Override
        public void onReceive(Response response, Request request, Object tag) {
            // This only packs the reply and its request into a Message, so the work happens in the
            // handler rather than inside the Client callback.
            Message m = handler.obtainMessage();
            m.arg1 = HANDLER_RECEIVE;
            // An Integer tag is copied into arg2; a null or non-Integer tag leaves arg2 at 0, so
            // subclasses cannot tell it apart from a tag of 0.
            if (tag != null) {
                try {
                    m.arg2 = (Integer) tag;
                } catch (Exception e) {
                }
            }
            m.obj = new Object[]{response, request};
            handler.sendMessage(m);
        }

        @Override
        public void rateOfProgress(int num) {

        }
    };

    @Override
    public void setContentView(int layoutResID) {
        // Sends subclass layout ids into the content area instead of replacing the whole window.
        setContentView(View.inflate(this, layoutResID, null));
    }

    /**
     * Forwards login events to the handler with the user id, although the handler ignores that id
     * and re-reads preferences instead.
     */
    private AppContext.LoginListener loginListener = new AppContext.LoginListener() {

        @Override
        public void onLogin(String userId) {
            Message m = handler.obtainMessage();
            m.arg1 = LOGIN;
            m.obj = userId;
            handler.sendMessage(m);
        }
    };

    @Override
    public void setContentView(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Views are appended to llContent, so calling setContentView twice stacks both layouts.
        llContent.addView(view, params);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == HANDLER_RECEIVE) {
                // objs[0] is the response and objs[1] the request, in the order onReceiveListener
                // packed them.
                Object[] objs = (Object[]) msg.obj;
                BaseActivity.this.onReceiveAsyncResponse((Response) objs[0],
                        (Request) objs[1], msg.arg2);
            } else if (msg.arg1 == LOGIN) {
                // Applies the same rules as onCreate, except that mobileUrl is refreshed only when
                // the entry is shown.
                SharedPreferences preference = getSharedPreferences(
                        "MH_SHARED", MODE_PRIVATE);
                String userid = preference.getString("MH_USERID", "");
                boolean isShow = preference.getBoolean("MH_ISSHOWMOBILE",
                        false);
                if (userid != null && !userid.equals("")) {
                    tvUser.setText(userid);
                    if (isShow) {
                        llMobileOffice.setVisibility(View.VISIBLE);
                        mTvMobileOffice.setText(preference.getString(
                                "MH_MOBILE_CONTENT", ""));
                        mobileUrl = preference.getString("MH_MOBILE_URL",
                                "");
                    } else {
                        llMobileOffice.setVisibility(View.GONE);
                    }

                } else {
                    tvUser.setText("未登录");
                    llMobileOffice.setVisibility(View.GONE);
                }
            }
        }
    };

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    // 初始化我的展现
    protected void initMyShowById(final int id) {

    }

    /**
     * Returns true only when an active network reports both isConnected and the CONNECTED state; a
     * missing service or any exception gives false.
     */
    public boolean isConnect() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
        return false;
    }

    // -----------------------------异步请求响应数据处理--------------------
    protected void onReceiveAsyncResponse(Response resp, Request request,
                                          int tag) {
        // The default handling only shows a toast for failed replies and ignores successful ones;
        // subclasses override this to use the data, and calling super keeps the failure toasts.
        // Fail types not listed get a generic network error message.
        if (resp instanceof FailResponse) {
            FailResponse failResponse = (FailResponse) resp;
            switch (failResponse.getFailType()) {
                case TIMEOUT:
                    showToast("请求数据超时");
                    break;
                case NETERROR:
                    showToast("网络出错");
                    break;
                case NET_UNABLE:
                    showToast("当前无可用网络");
                    break;
                case BAD_PORT:
                    showToast("接口异常");
                    break;
                default:
                    showToast("网络异常");
            }
        }
    }
}
