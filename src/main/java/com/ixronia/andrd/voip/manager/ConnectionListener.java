/*
 * Turns network connectivity events into VoIP service actions: starting it, stopping it, or
 * restarting it. A single instance registers with a ConnectionController and reposts each up, down
 * or change callback to a Handler. That Handler is bound to the thread that first called start.
 * The instance, controller and context are static, so start must run before networkActive can
 * report true.
 */
package com.ixronia.andrd.voip.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixronia.connectivity.ifconnectivity.ConnectionController;
import com.ixronia.connectivity.ifconnectivity.ConnectionControllerFactory;
import com.ixronia.connectivity.ifconnectivity.ConnectionControllerListener;

public class ConnectionListener implements ConnectionControllerListener {

	private static ConnectionListener self;
	private static ConnectionController connController;
	private static Context c;

	private static final int CONN_UP = 0;
	private static final int CONN_DOWN = 1;
	private static final int CONN_CHANGE = 2;

	/**
	 * These constants shadow the outer ones with the same values; both sets must stay equal or
	 * messages go unhandled.
	 */
	private Handler handler = new Handler() {
		static final int CONN_DOWN = 1;
		static final int CONN_CHANGE = 2;
		private static final int CONN_UP = 0;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONN_UP:
				onConnectionUp();
				break;
			case CONN_DOWN:
				onConnectionDown();
				break;
			case CONN_CHANGE:
				onConnectionChange();
				break;
			}
		}
	};

	private ConnectionListener(Context context) {

		self = this;
		c = context;

		// Create the connection controller
		connController = ConnectionControllerFactory
				.createConnectionController(this);

	}

	/**
	 * Creates the listener once; later calls only start the existing controller again.
	 */
	public static void start(Context context) {
		if (self == null) {
			self = new ConnectionListener(context);
		}
		connController.start();
	}

	/**
	 * Failures while stopping are printed and swallowed. The instance is kept, so a later start
	 * reuses the same controller.
	 */
	public static void stop() {
		if (connController != null) {
			try {
				connController.stop();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	public static boolean networkActive() {
		if (connController != null) {
			return connController.networkActive();
		} else {
			return false;
		}
	}

	@Override
	public void connectionChange() {
		Message msg = handler.obtainMessage(CONN_CHANGE);
		if (msg != null) {
			msg.sendToTarget();
		}
	}

	@Override
	public void connectionDown() {
		Message msg = handler.obtainMessage(CONN_DOWN);
		if (msg != null) {
			msg.sendToTarget();
		}
	}

	@Override
	public void connectionUp() {
		Message msg = handler.obtainMessage(CONN_UP);
		if (msg != null) {
			msg.sendToTarget();
		}

	}

	private void onConnectionUp() {
		VoIPFactory.startService();
	}

	private void onConnectionDown() {
		VoIPFactory.stopService();
	}

	/**
	 * Stops the VoIP service, then restarts it with the context saved on the first start.
	 */
	private void onConnectionChange() {
		VoIPFactory.stopVoIPService();
		VoIPFactory.startVoIPService(c);
	}

}
