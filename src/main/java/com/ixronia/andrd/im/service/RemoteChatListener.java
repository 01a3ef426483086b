package com.ixronia.andrd.im.service;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;

/**
 * Takes the chats that the other side starts; chats opened here are added by ImService.addChat.
 */
class RemoteChatListener implements ChatManagerListener {

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		if (!createdLocally) {
			ImService.getInstance().remoteChatStarted(chat);
		}
	}
}
