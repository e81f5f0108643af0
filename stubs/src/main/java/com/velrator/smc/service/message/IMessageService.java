package com.velrator.smc.service.message;

import java.util.List;

/**
 * Stand-in for the host product's message service interface, which can't be had: only the member
 * that the report plug-in calls.
 */
public interface IMessageService {

	/**
	 * Shows a message to the user.
	 * 
	 * @param message the text of the message
	 * @param offsets where each linked range starts in the message
	 * @param lengths how long each linked range is
	 * @param files the file each range links to
	 */
	void sendMessage(String message, List<Integer> offsets, List<Integer> lengths, List<String> files);
}
