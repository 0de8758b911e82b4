/*
 * Implementations report through one IConnectionListener: frames received, a successful connect, a
 * disconnect and reconnects.
 */
package com.eltevo.pushservice.connect;

/**
 * A connection to the push server that sends and receives NotificationFrames.
 */
public interface IConnection {

	void conn(int timeOut);

	void send(NotificationFrame frameData);

	void close();

	void setReceiveDataListener(IConnectionListener l);

	public interface IConnectionListener {

		void onReceive(NotificationFrame data);

		void reconnect();

		void onDisconnect();

		void connectSucessed();
	}
}
