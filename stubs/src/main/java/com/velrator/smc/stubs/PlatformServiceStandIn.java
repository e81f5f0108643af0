package com.velrator.smc.stubs;

import com.velrator.smc.service.platform.IPlatformService;
import com.velrator.smc.service.platform.IPlatformServiceEntry;
import com.velrator.smc.service.project.ISMCProject;

/**
 * Plain stand-in for the host's platform service: every project's platform reports the device
 * family named by the launch setting {@value #FAMILY_SETTING}, "RCar" when none is given.
 */
public class PlatformServiceStandIn implements IPlatformService {

	/** The system property that names the device family. */
	public static final String FAMILY_SETTING = "report.family"; //$NON-NLS-1$

	@Override
	public IPlatformServiceEntry getServiceEntry(ISMCProject project) {
		return () -> () -> System.getProperty(FAMILY_SETTING, "RCar"); //$NON-NLS-1$
	}
}
