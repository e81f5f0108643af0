/*
 * Builds three report sections: system text, a drawn board image, and a pin-info section holding a
 * nested pin table. Each section is mapped to a ReportItem added under a root. The map keeps
 * insertion order, so selected sections are handed on in the order they were built. The dialog
 * gets either the file named by the report.scfg property or a workspace project named demo. After
 * OK, each section whose item is selected becomes its own one-element list passed to
 * doGenerateReport.
 */
package com.velrator.smc.report.example;

import com.velrator.smc.report.Messages;
import com.velrator.smc.report.ReportItem;
import com.velrator.smc.report.ReportPage;
import com.velrator.smc.report.ReportPlugin;
import com.velrator.smc.report.common.CellData;
import com.velrator.smc.report.common.Column;
import com.velrator.smc.report.common.ImageItem;
import com.velrator.smc.report.common.SectionItem;
import com.velrator.smc.report.common.StringText;
import com.velrator.smc.report.common.TableX;
import com.velrator.smc.service.project.ISMCProject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Plays the host's part: builds the report's sections and the tree of items that the user picks
 * from, opens the report dialog and, after OK, has the sections of the selected items written.
 */
public final class ReportCommand {

	/** The system property that names a .scfg file to report on instead of the workspace project. */
	public static final String SCFG_SETTING = "report.scfg"; //$NON-NLS-1$

	private ReportCommand() {
	}

	public static void run(Shell shell) {
		ReportItem root = new ReportItem("root"); //$NON-NLS-1$
		Map<ReportItem, SectionItem> sections = new LinkedHashMap<>();

		SectionItem system = new SectionItem(Messages.ReportItem_SystemSettings);
		system.addStringTextItem(new StringText("Clock source: main oscillator, 16 MHz")); //$NON-NLS-1$
		system.addStringTextItem(new StringText("Watchdog: enabled, 100 ms")); //$NON-NLS-1$
		sections.put(new ReportItem(Messages.ReportItem_SystemSettings), system);

		SectionItem board = new SectionItem(Messages.ReportItem_BoardSettings);
		board.addStringTextItem(new StringText("Board layout:")); //$NON-NLS-1$
		board.addImageItem(new ImageItem(drawBoard(), "Board layout")); //$NON-NLS-1$
		sections.put(new ReportItem(Messages.ReportItem_BoardSettings), board);

		SectionItem pins = new SectionItem(Messages.ReportItem_PinSettings);
		// Rows are keyed 0 to 7 in insertion order. Even indices get GPIO and odd ones UART, so
		// P0_2 is GPIO and P0_3 is UART.
		Map<Integer, List<CellData>> rows = new LinkedHashMap<>();
		for (int i = 0; i < 8; i++) {
			rows.put(i, Arrays.asList(new CellData("P0_" + i), new CellData(i % 2 == 0 ? "GPIO" : "UART"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		pins.addTableItem(new TableX(Arrays.asList(new Column(Messages.ReportItem_PinNumber), new Column(Messages.ReportItem_PinFunction)), rows, "Pin List")); //$NON-NLS-1$
		SectionItem pinInfo = new SectionItem(Messages.ReportItem_BoardPinInfo);
		pinInfo.addStringTextItem(new StringText("Pins in use: 8")); //$NON-NLS-1$
		pinInfo.addSubSectionItem(pins);
		// The pin-info item gets a child for the pin table so the tree shows it. Only this parent
		// is a map key, so only the parent's selection decides whether the section is written.
		ReportItem pinInfoItem = new ReportItem(Messages.ReportItem_BoardPinInfo);
		pinInfoItem.addChild(new ReportItem(Messages.ReportItem_PinSettings));
		sections.put(pinInfoItem, pinInfo);

		sections.keySet().forEach(root::addChild);

		// An empty value, the default, means no .scfg file was named and the workspace project is
		// used.
		String scfg = System.getProperty(SCFG_SETTING, ""); //$NON-NLS-1$
		ReportPage page = new ReportPage(shell, scfg.isEmpty() ? workspaceProject() : new File(scfg), new ISMCProject() {
		}, root, "UTF-8"); //$NON-NLS-1$
		if (page.open() == Window.OK) {
			List<List<SectionItem>> contents = new ArrayList<>();
			// Unselected items are skipped; with nothing selected, an empty list is passed on.
			sections.forEach((item, section) -> {
				if (item.getSelected()) {
					contents.add(Collections.singletonList(section));
				}
			});
			page.doGenerateReport(contents);
		}
	}

	private static IProject workspaceProject() {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo"); //$NON-NLS-1$
		try {
			if (!project.exists()) {
				project.create(null);
			}
			if (!project.isOpen()) {
				project.open(null);
			}
		} catch (CoreException e) {
			ReportPlugin.logException(e);
		}
		return project;
	}

	/**
	 * Draws a 600x300 green board with a dark grey block near the middle and eight 24-pixel yellow
	 * dots along the top. The dots are 70 px apart from x=30, so the last starts at x=520.
	 */
	private static BufferedImage drawBoard() {
		BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0, 110, 60));
		g.fillRect(0, 0, 600, 300);
		g.setColor(Color.DARK_GRAY);
		g.fillRect(220, 90, 160, 120);
		g.setColor(Color.YELLOW);
		for (int i = 0; i < 8; i++) {
			g.fillOval(30 + i * 70, 20, 24, 24);
		}
		g.dispose();
		return image;
	}
}
