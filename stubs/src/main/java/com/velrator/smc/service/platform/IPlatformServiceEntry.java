package com.velrator.smc.service.platform;

/**
 * Stand-in for the host product's platform entry interface, which can't be had: only the member
 * that the report plug-in calls.
 */
public interface IPlatformServiceEntry {

	/**
	 * @return the platform of the entry
	 */
	IPlatform getPlatform();
}
