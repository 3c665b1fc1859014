/*
 * Pairs a Smack chat with a message received in it, both exposed as public fields.
 */
package com.welvelix.event;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

public class MessageReceivedEvent {

	public Chat chat;
	public Message message;
	
	public MessageReceivedEvent(Chat chat, Message message) {
		this.chat = chat;
		this.message = message;
	}
	
}
