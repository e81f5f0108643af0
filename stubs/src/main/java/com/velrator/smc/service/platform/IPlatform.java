package com.velrator.smc.service.platform;

/**
 * Stand-in for the host product's platform type, which can't be had: only the member that the
 * report plug-in calls.
 */
public interface IPlatform {

	/**
	 * @return the device family, such as "RCar"
	 */
	String getFamily();
}
