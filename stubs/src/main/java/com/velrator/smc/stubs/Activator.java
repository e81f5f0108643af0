package com.velrator.smc.stubs;

import com.velrator.smc.service.message.IMessageService;
import com.velrator.smc.service.platform.IPlatformService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers the stand-ins for the host's services when the framework starts, as the host's own
 * bundles do.
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		context.registerService(IPlatformService.class, new PlatformServiceStandIn(), null);
		context.registerService(IMessageService.class, new MessageServiceStandIn(), null);
	}

	@Override
	public void stop(BundleContext context) {
	}
}
