/*
 * Runs one TCP connection to the push server, with a sender thread and a receiver thread.
 * internalConn opens the socket and starts both threads; send turns frames into bytes and queues
 * them, and the sender writes them in order. The receiver reads a command byte, then a 4-byte
 * length and a body for register and notification frames, and passes each frame to the listener. A
 * failed connect, any send or receive exception, or a ping left unanswered for about 6 s calls the
 * listener's reconnect. close shuts the streams and socket, which ends both threads.
 */
package com.eltevo.pushservice.connect;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 与后台建立连接并维持链接；接受发送数据
 *
 *
 */

public class NotificationServiceConnection implements IConnection {

	private static final String TAG = "service frame";
	private Socket socket;

  /**
   * Written by send and by the receiver thread and read by CountDownThread, hence volatile; true
   * means no ping reply is pending.
   */
  private volatile boolean isPingSucessed = true;
  private IConnectionListener connListener;

	private String host;
	private int port;
	private OutputStream outputStream;
  private InputStream inputStream;
  private InputStreamReader iSR;

	/**
	 * Filled by write from any caller thread and drained in FIFO order by the sender; the queue
	 * object is also the monitor for the sender's wait.
	 */
	private LinkedBlockingQueue<byte[]> sendDataQueue = new LinkedBlockingQueue<byte[]>();
	private SocketAddress remoteAddr;

	/**
	 * Compared with the first byte of each incoming frame in receiveData; MSG_PING is also checked
	 * in send.
	 */
	public static final byte MSG_REGISTER = 0x01;// 注冊message
	public static final byte MSG_CANCEL = 0x02;// 撤销报文
	public static final byte MSG_FEEDBACK = 0x03;// 消息反馈
	public static final byte MSG_PING = 0x04;// ping
	public static final byte MSG_LOGIN = 0x05;// login
	public static final byte MSG_NOTI = (byte) 0xaa;// 服务通知

	public NotificationServiceConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void conn() {
		internalConn(0);
	}

	public void conn(int timeOut) {
		internalConn(timeOut);
	}

	private void internalConn(int timeOut) {

		remoteAddr = new InetSocketAddress(host, port);
		try {
			socket = new Socket();
			// A timeout of 0 connects with no time limit, as conn() does.
			if(timeOut==0)
			{
				socket.connect(remoteAddr);
			}else {
				socket.connect(remoteAddr,timeOut);
			}
      Log.i(TAG, "connect sucessed");
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			iSR = new InputStreamReader(inputStream);

			// The threads start only after the streams and iSR are set, since both threads read
			// those fields.
			SendDataThread sendDataThread = new SendDataThread();
			sendDataThread.start();
			ReciveDataThread reciveDataThread = new ReciveDataThread();
			reciveDataThread.start();

      if (connListener != null) {
        connListener.connectSucessed();
      }
		} catch (Exception e) {
      Log.e(TAG, "", e);
      Log.i(TAG, "connect failed");
      //连接失败
			if (connListener != null) {
				connListener.reconnect();
			}
		}
	}

	private class SendDataThread extends Thread {
		@Override
		public void run() {
			sendData();
		}

	}

private class ReciveDataThread extends Thread {
		@Override
		public void run() {
			receiveData();
		}
	}

	private void sendData() {
		try {
			while (true) {
				byte[] buffer = null;
				synchronized (sendDataQueue) {
					buffer = sendDataQueue.poll();
					// Poll and wait happen under the same lock that write holds for offer and
					// notifyAll. An offer therefore cannot land between an empty poll and the
					// wait. continue polls again after waking; once close has run, the thread ends.
					if (buffer == null) {
						if (outputStream == null) {
							return;
						}
						sendDataQueue.wait();
						continue;
					}
				}
            Log.i(TAG, "data that sented ");
            StringBuilder sb = new StringBuilder();
            for(int i= 0;i<buffer.length;i++)
            {
            sb.append(buffer[i]);
            }
					// A write failure, or a stream set to null by close, ends this thread through
					// the catch below.
					outputStream.write(buffer);
			}
		} catch (Exception e) {
      Log.i(TAG, "send data  2 exception");
      Log.e(TAG,"", e);
      //发送数据异常
			if (connListener != null) {
				connListener.reconnect();
			}
		}

	}

	private void receiveData() {
		try {
			while (true) {
				if (iSR != null) {
          NotificationFrame frameData = new NotificationFrame();
          // Blocks until one byte arrives. When the stream ends, no data comes back, so the
          // indexing throws and the catch triggers a reconnect.
          byte[] commandBytes = iSR.readByLength(1).getSpeacialData();
          frameData.setCommand(commandBytes[0]);

          // Only register and notification frames carry a length and a body; the other commands
          // are a single byte, and only the command is set.
          if(commandBytes[0] == MSG_REGISTER)
          {
            //接收设备注册后接收token信息
            Log.d(TAG, " receive data MSG_REGISTER"+commandBytes[0]);
            saveFrameData(commandBytes, frameData);
          }else if(commandBytes[0] == MSG_LOGIN) {
            Log.d(TAG, " receive data MSG_LOGIN" + commandBytes[0]);

          }else if(commandBytes[0] == MSG_CANCEL){
            Log.d(TAG, " receive data MSG_CANCEL"+commandBytes[0]);
          }else if(commandBytes[0] == MSG_FEEDBACK){
            Log.d(TAG, " receive data MSG_FEEDBACK"+commandBytes[0]);
          }else if(commandBytes[0] == MSG_PING){
            Log.d(TAG, " receive data MSG_PING"+commandBytes[0]);
            // This sets the flag that CountDownThread polls after a ping is sent.
            isPingSucessed = true;
          }else if(commandBytes[0] == MSG_NOTI){
            Log.d(TAG, " receive data MSG_NOTI"+commandBytes[0]);
            //接收服务器通知
          //注册以及通知，保存NotificationFrame解析
            saveFrameData(commandBytes, frameData);
          }
          // Every frame is passed on, including the bodiless ones.
          if(connListener != null){
            connListener.onReceive(frameData);
          }
          Log.d(TAG, "data have received ");
          }
        }
		} catch (Exception e) {
			// This also fires when close shuts the stream under a blocked read.
			Log.e(TAG, "receiveData  error---------"+e);
			if (connListener != null) {
				connListener.reconnect();
			}

		}

	}


  //将数据封装到NotificationFrame对象
  private void saveFrameData(byte[] commandBytes, NotificationFrame frameData) throws IOException {
    //接收数据长度
    byte[] lengthBytes = iSR.readByLength(4).getSpeacialData();
    //数据长度和命令组合成字节数组用于转int
    byte[] headBytes = NotificationFrame.UtilInt.byteMerger(commandBytes, lengthBytes);
    // The 4 length bytes are reversed before decoding. convertFromBytes gets command, length and body
    // together: 1 + 4 + n bytes, so 25 bytes for n = 20. A negative n makes readByLength throw.
    int frameDataLength = NotificationFrame.UtilInt.byteToInt(NotificationFrame.UtilInt.invertArray(lengthBytes), 0, 4);
    //根据数据长度接收数据
    byte[] data = iSR.readByLength(frameDataLength).getSpeacialData();
    // The result holds the command, the length bytes and the body in wire order, the form
    // convertFromBytes reads.
    byte[] frameBytes = NotificationFrame.UtilInt.byteMerger(headBytes, data);
    if (frameBytes != null) {
      frameData.convertFromBytes(frameBytes);
    }
  }

	public void close() {
		Log.d(TAG, "connection close");
		connectionClose();
		// wakes a sender waiting on the empty queue, so that it ends
		synchronized (sendDataQueue) {
			sendDataQueue.notifyAll();
		}
	}

	/**
	 * Each close has its own try, so one failure does not skip the rest; the fields are set to
	 * null, which tells the sender to stop.
	 */
	private void connectionClose() {
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void setReceiveDataListener(IConnectionListener l) {
		this.connListener = l;
	}

	public void send(NotificationFrame frameData) {
		try {
      // Only pings start a reply check. The flag is reset before the frame is queued, so that a
      // quick reply is not overwritten.
      if(frameData.getCommand() == MSG_PING){
        isPingSucessed = false;
      }
			// write only queues the bytes, and the sender thread does the actual send; the catch
			// covers only failures of convert2Bytes.
			this.write(frameData.convert2Bytes());

      if(frameData.getCommand() == MSG_PING){
        Log.i(TAG, "send ping");
        // Each ping starts its own CountDownThread, and all of them poll the same flag.
        CountDownThread countDownThread = new CountDownThread();
        countDownThread.start();
      }
		} catch (IOException e) {
			e.printStackTrace();
      Log.i(TAG, "write NotificationFrame data exception");
		}

	}

private void write(byte[] buffer) {
		synchronized (sendDataQueue) {
			sendDataQueue.offer(buffer);
			sendDataQueue.notifyAll();
		}
	}

	// 等待ping回复最多6秒，未回复则重连
	public class CountDownThread extends Thread {
		public void run() {
			// Checks the flag up to 6 times and sleeps 1 s after each miss; a reply after 2.5 s is
			// seen at the fourth check, at 3 s, and the loop breaks.
			for (int i = 0; i < 6; i++) {
                Log.i(TAG, "isPingSucessed： " + isPingSucessed);
				try {
					if (!isPingSucessed) {
						Thread.sleep(1000);
					} else {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			if (!isPingSucessed) {
				// Called without a null check, so a listener must be set before a ping is sent.
				connListener.reconnect();
			}
		}
	}
}
