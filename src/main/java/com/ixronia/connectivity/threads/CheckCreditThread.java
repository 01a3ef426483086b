/*
 * Fetches the account's credit balance on a background thread and reports the outcome to the given
 * Handler. The CreditBalance travels as the obj of MSG_CREDIT_BALANCE_UPDATE. An Exception from
 * the lookup is logged and turned into MSG_CHECK_CREDIT_FAILED, which carries no payload.
 */
package com.ixronia.connectivity.threads;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.MsgConstants;
import com.ixronia.common.exception.ServiceException;
import com.ixronia.credit.data.CreditBalance;

public class CheckCreditThread extends Thread {

	private static final String TAG = "CheckCreditThread";
	/**
	 * Receives the result message; sendToTarget delivers it on the Handler's own thread, not on
	 * this one.
	 */
	private Handler owner;

	public CheckCreditThread(Handler handler) {
		this.owner = handler;
	}

	public void run() {
		try {
			// Blocks this thread for the network lookup; the base URL and SIP credentials are read
			// from AccountManager when run starts, not when the thread is built.
			CreditBalance bal = CoreServiceLocator.getCreditManager()
					.requestCreditBalance(AccountManager.getBaseUrl(),
							AccountManager.getInstance().getSipId(),
							AccountManager.getInstance().getSipPassword());
			Message msg = owner
					.obtainMessage(MsgConstants.MSG_CREDIT_BALANCE_UPDATE);
			msg.obj = bal;
			msg.sendToTarget();
		} catch (ServiceException e) {
			Message msg = owner.obtainMessage(MsgConstants.MSG_CHECK_CREDIT_FAILED);
			msg.sendToTarget();
			Log.e(TAG, "Failed to get credit balance: Service Exception:", e);
		} catch (Exception e) {
			Message msg = owner.obtainMessage(MsgConstants.MSG_CHECK_CREDIT_FAILED);
			msg.sendToTarget();
			Log.e(TAG, "Failed to get credit balance: Exception:", e);
		}
	}
}
