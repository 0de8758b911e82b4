/*
 * Keeps one push-server connection alive and relays its frames. connect reads a host:port address,
 * opens a NotificationServiceConnection and registers connectionListener with it. Every received
 * frame goes to the INotificationMessageReceicer, and a frame that carries a device token also
 * stores it in SharedPreferences, where getToken reads it. A failed connection, or having no
 * network, leads to a RemindTask that sleeps and then calls connect again.
 * setNotificationMessageReceicer must be called before connect, since the listener calls the
 * receiver without a null check.
 */
package com.eltevo.pushservice.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltevo.pushservice.util.NetUtil;

public class Connect {

  private static final String TAG = "service frame";
  /**
   * Serves both as the socket connect timeout and as the delay before each retry, in milliseconds,
   * so a failed attempt is retried 30 s later.
   */
  private static int timeout = 30000;
  private INotificationMessageReceicer notificationMessageReceicer;
  private IConnection conn;
  private Context context;

  public Connect(Context context){
    this.context = context;
    // Token store. The tokenLock field is the monitor that saveToken notifies and getToken waits on.
    notificationSP = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
    tokenLock = new Object();
    logSP();
  }

  private void logSP()
  {
    Log.e("XXXX", "notificationSP: "+notificationSP.getAll().values());
  }

  private IConnection.IConnectionListener connectionListener =new IConnection.IConnectionListener() {
    @Override
    public void onReceive(NotificationFrame data) {
      if (data.getDeviceToken()!=null){
        saveToken(data.getDeviceToken());
      }
      notificationMessageReceicer.receiveMessage(data);
    }

    @Override
    public synchronized void reconnect() {
      // This clears conn before scheduling, so a later reconnect call for the same connection
      // finds it null and schedules no second retry; synchronized, so two failing threads cannot
      // both pass the check.
      if (conn != null){
        conn.close();
        conn = null;
        Log.e(TAG, "start reconnect");
        RemindTask remindTask = new RemindTask(timeout);
        remindTask.start();
      }
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void connectSucessed() {
      notificationMessageReceicer.connectSucessed();

    }
  };

  public void connect(){
    NetUtil netUtil = NetUtil.getInstance();
    String address = netUtil.getServiceAddress(context);
    String host = address.split("\\:")[0];
    int port = Integer.valueOf(address.split("\\:")[1]);
    if (netUtil.isMobileConnected(context)||netUtil.isWifiConnected(context)){
      conn = new NotificationServiceConnection(host,port);
      conn.setReceiveDataListener(connectionListener);
      // Blocks the calling thread for up to timeout ms while the socket connects; a failure comes
      // back through connectionListener.reconnect, which schedules the retry.
      conn.conn(timeout);
    }else{
      Log.i(TAG, "no network");
      RemindTask remindTask = new RemindTask(timeout);
      remindTask.start();
    }
  }

  public void sendRequest(NotificationFrame notificationFrame){
    // Frames sent while conn is null, such as during the retry delay, are dropped.
    if (conn != null){
      conn.send(notificationFrame);
    }
  }

  private SharedPreferences notificationSP;
  private Object tokenLock;
  private void saveToken(String token){
    SharedPreferences.Editor editor = notificationSP.edit();
    editor.putString("token", token);
    // commit runs before notify, so a woken getToken rereads the new value.
    editor.commit();
    synchronized (tokenLock){
      tokenLock.notify();
    }
    Log.i(TAG, "save token  "+token);
  }

  public String getToken(){
    String token = notificationSP.getString("token", null);
    Log.d(TAG, " token "+token);
    // If no token is stored yet, this waits up to 5 s for saveToken's notify and reads again; the
    // result stays null if no token arrives in that time.
    synchronized (tokenLock){
      if (token == null){
        try {
          Log.d(TAG, "getToken waiting");
          tokenLock.wait(5000);
          token  = notificationSP.getString("token", null);
        } catch (InterruptedException e) {
          e.printStackTrace();
          Log.d(TAG, "getToken exception");
          Log.e(TAG, "", e);
        }
      }
    }
    return token;
  }


  public void setNotificationMessageReceicer(INotificationMessageReceicer notificationMessageReceicer){
    this.notificationMessageReceicer = notificationMessageReceicer;
  }
  public interface INotificationMessageReceicer {

    public void receiveMessage(NotificationFrame reciverData);
    public void connectSucessed();
  }


  //延迟多少秒后重新连接
  class RemindTask extends Thread{
    private int timeout;

    public RemindTask(int timeout) {
      this.timeout = timeout;
    }

    @Override
    public void run() {
      try {
        // connect runs on this thread, so the next blocking socket connect happens here rather
        // than on the caller.
        Thread.sleep(timeout);
        connect();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }


}
