/*
 * Configures the workbench: the first window opens the perspective with the ID below, is titled
 * Report Example, and gets a Report menu. That menu's one action passes the window's shell to
 * ReportCommand.run. The advisors are built as nested anonymous classes, so the action can reach
 * the configurer it was created with.
 */
package com.velrator.smc.report.example;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the workbench window with the menu command Report &gt; Generate Report...
 */
public class Advisor extends WorkbenchAdvisor {

	@Override
	public String getInitialWindowPerspectiveId() {
		return "com.velrator.smc.report.example.perspective"; //$NON-NLS-1$
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		configurer.setTitle("Report Example"); //$NON-NLS-1$
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
				return new ActionBarAdvisor(actionBars) {
					@Override
					protected void fillMenuBar(IMenuManager menuBar) {
						MenuManager report = new MenuManager("&Report"); //$NON-NLS-1$
						report.add(new Action("&Generate Report...") { //$NON-NLS-1$
							@Override
							public void run() {
								// The shell is looked up each time the action runs, so the report
								// dialog is parented to the window that owns this menu.
								ReportCommand.run(actionBars.getWindowConfigurer().getWindow().getShell());
							}
						});
						menuBar.add(report);
					}
				};
			}
		};
	}
}
