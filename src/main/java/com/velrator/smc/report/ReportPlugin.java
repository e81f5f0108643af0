package com.velrator.smc.report;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Report plugin class
 * 
 */
public class ReportPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.velrator.smc.report";

	private BundleContext context;

	public BundleContext getContext() {
		return context;
	}

	/**
	 * Get service for this class
	 * 
	 * @param classId
	 * @return the registered service instance
	 */
	public <T> T getService(Class<T> classId) {
		// Throws if no service of this type is registered, because the reference is null.
		ServiceReference<T> reference = context.getServiceReference(classId);
		return context.getService(reference);
	}

	// The shared instance
	private static ReportPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
		// Set only after super.start succeeds, so getDefault stays null while startup fails.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so that logException stops using an instance that is shutting
		// down.
		plugin = null;
		super.stop(context);
	}

	public static ReportPlugin getDefault() {
		return plugin;
	}

	/**
	 * Write an info message into log.
	 */
	public static void log(String msg) {
		// Unlike logException this has no null check, so it throws if called before start or after
		// stop.
		plugin.getLog().log(new Status(IStatus.INFO, PLUGIN_ID, msg));
	}

	/**
	 * Write an exception to log.
	 * @param e
	 */
	public static void logException(Exception e) {
		// fail-safe when log exception
		if (getDefault() != null) {
			// Some exceptions carry no message; toString still gives the exception class name.
			if(e.getMessage() == null){
				plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.toString()));	
			}else{
				plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage()));
			}

		}
	}
}
