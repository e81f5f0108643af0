package com.velrator.smc.stubs;

import com.velrator.smc.service.message.IMessageService;

import java.util.List;

/**
 * Plain stand-in for the host's message service: prints the message to standard output and, under
 * it, the text of each (offset, length) range, which the host shows as a link to the file.
 */
public class MessageServiceStandIn implements IMessageService {

	@Override
	public void sendMessage(String message, List<Integer> offsets, List<Integer> lengths, List<String> files) {
		System.out.println(message);
		for (int i = 0; i < offsets.size(); i++) {
			System.out.println("link: " + message.substring(offsets.get(i), offsets.get(i) + lengths.get(i)) //$NON-NLS-1$
					+ " -> " + files.get(i)); //$NON-NLS-1$
		}
	}
}
