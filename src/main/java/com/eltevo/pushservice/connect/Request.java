/*
 * Static factories for the frames the client sends. Each one sets a command byte from the
 * constants below plus the fields that request needs, and returns the frame without sending it.
 */
package com.eltevo.pushservice.connect;

import android.util.Log;

import com.eltevo.pushservice.util.UtilString;

import java.io.IOException;

public class Request {

  public static final byte registerCommand = 1;
  public static final byte afterReceiveCommand = 2;
  public static final byte cancelCommand = 16;
  /**
   * Same value as NotificationServiceConnection.MSG_PING, so sending this frame through that class
   * starts the reply check.
   */
  public static final byte pingCommand = 4;
  public static final byte login = 5;

  public static NotificationFrame registerNotificationService(String machineUUIDCollection){
    NotificationFrame notificationFrame = new NotificationFrame();
    notificationFrame.setCommand(registerCommand);
    // Register frames always carry id 9 and the machine UUID list instead of a token.
    notificationFrame.setId(9);
    notificationFrame.setMachineUUIDCollection(machineUUIDCollection);
    try {
      // Serializes once only to log the bytes as hex; a failure here is only logged, and the frame
      // is still returned.
      Log.i("zptestspe", UtilString.bytesToHexString(notificationFrame.convert2Bytes()));
    } catch (IOException e) {
      e.printStackTrace();
    }
    return notificationFrame;
  }

  public static NotificationFrame cancelNotificationService(String token){
    NotificationFrame notificationFrame = new NotificationFrame();
    notificationFrame.setCommand(cancelCommand);
    notificationFrame.setId(1);
    notificationFrame.setDeviceToken(token);
    return notificationFrame;
  }

  public static NotificationFrame afterReceiveNotificationMessage(String token, int notifyId){
    NotificationFrame notificationFrame = new NotificationFrame();
    notificationFrame.setCommand(afterReceiveCommand);
    notificationFrame.setId(notifyId);
    notificationFrame.setDeviceToken(token);
    return notificationFrame;
  }

  public static NotificationFrame ping(String token){
    // Ping and login frames set no id, only the command and the token.
    NotificationFrame notificationFrame = new NotificationFrame();
    notificationFrame.setCommand(pingCommand);
    notificationFrame.setDeviceToken(token);
    return notificationFrame;
  }

  public static NotificationFrame login(String token){
    NotificationFrame notificationFrame = new NotificationFrame();
    notificationFrame.setCommand(login);
    notificationFrame.setDeviceToken(token);
    return notificationFrame;
  }
}
