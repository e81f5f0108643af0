/*
 * Runs the workbench with Advisor on a new display until it closes, then returns EXIT_OK. The
 * display is disposed even if the run throws.
 */
package com.velrator.smc.report.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The example's Eclipse application: a workbench whose window has the host's Report menu.
 */
public class Application implements IApplication {

	@Override
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new Advisor());
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			// The close is sent through syncExec because stop may be called off the UI thread, and
			// SWT work must run on the display's thread.
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
