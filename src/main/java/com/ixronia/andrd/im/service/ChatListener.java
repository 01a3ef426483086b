/*
 * Records each incoming message that has a body in this chat's list, stamps its arrival time when
 * none came with it, and raises both this chat's unread count and ImService's total before telling
 * the UI.
 */
package com.ixronia.andrd.im.service;

import com.ixronia.common.MsgConstants;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * The first listener of every chat: keeps its messages and counts those not yet read.
 */
class ChatListener implements MessageListener {

	private final ArrayList<Message> messages = new ArrayList<Message>();
	private int unread;

	int getUnread() {
		return unread;
	}

	void resetUnread() {
		unread = 0;
	}

	/**
	 * This is the live list; RosterActivity copies it before giving it to an adapter.
	 */
	ArrayList<Message> getMessages() {
		return messages;
	}

	@Override
	public void processMessage(Chat chat, Message message) {
		if (message.getBody() == null) {
			return;
		}
		// RosterActivity shows a time only when this property is a Long, which the autoboxed
		// currentTimeMillis gives.
		if (message.getProperty("timestamp") == null) {
			message.setProperty("timestamp", System.currentTimeMillis());
		}
		messages.add(message);
		unread++;
		ImService service = ImService.getInstance();
		service.incrementUnreadCount();
		service.sendUiMessage(MsgConstants.MSG_IM_MESSAGE_RECEIVED);
	}
}
