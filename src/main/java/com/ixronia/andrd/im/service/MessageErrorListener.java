/*
 * Sorts message errors by the sender's server part. A match against one of the five gateway
 * addresses ImService reports marks that service failed, both in memory and in the account store,
 * and sends the login-failure code to the UI. Any other error sends the connection-failure code.
 */
package com.ixronia.andrd.im.service;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import com.ixronia.andrd.im.account.DbConsts;
import com.ixronia.andrd.im.account.ImAccountManager;
import com.ixronia.andrd.im.data.ImConsts;
import com.ixronia.common.MsgConstants;

/**
 * Error messages: one from a gateway marks its account failed (login failure, 305); any other
 * is a failed send (307).
 */
class MessageErrorListener implements PacketListener {

	private static final String[] SERVICES = { DbConsts.Value.AIM, DbConsts.Value.YAHOO,
			DbConsts.Value.MSN, DbConsts.Value.GTALK, DbConsts.Value.SKYPE };

	private final ImService service;

	MessageErrorListener(ImService service) {
		this.service = service;
	}

	@Override
	public void processPacket(Packet packet) {
		// Only the domain of the sender is compared, ignoring case, so an error from any user
		// behind a gateway counts as that gateway's.
		String from = StringUtils.parseServer(packet.getFrom());
		for (String name : SERVICES) {
			if (from.equalsIgnoreCase(service.getServiceUrl(name))) {
				service.setServiceStatus(name, ImConsts.AccountStatus.FAILED);
				ImAccountManager.getInstance(service).setAccountLoginStatus(name,
						DbConsts.Value.LOGIN_FAILED);
				service.sendUiMessage(MsgConstants.MSG_IM_SERVICE_LOGIN_FAILURE);
				// Returning here lets one error mark at most one service and send one UI message.
				return;
			}
		}
		service.sendUiMessage(MsgConstants.MSG_IM_CONNECTION_FAILURE);
	}
}
