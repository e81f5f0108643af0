package com.velrator.smc.service.platform;

import com.velrator.smc.service.project.ISMCProject;

/**
 * Stand-in for the host product's platform service interface, which can't be had: only the member
 * that the report plug-in calls.
 */
public interface IPlatformService {

	/**
	 * @param project the project
	 * @return the platform entry of the project
	 */
	IPlatformServiceEntry getServiceEntry(ISMCProject project);
}
