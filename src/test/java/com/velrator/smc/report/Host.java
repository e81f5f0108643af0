package com.velrator.smc.report;

import com.velrator.smc.report.common.ImageItem;
import com.velrator.smc.report.common.SectionItem;
import com.velrator.smc.report.common.StringText;
import com.velrator.smc.service.message.IMessageService;
import com.velrator.smc.service.platform.IPlatformService;
import com.velrator.smc.stubs.PlatformServiceStandIn;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * Plays the host for the tests: an embedded Equinox framework with the host's services, the
 * started plug-in, the font maps, and helpers that find and press a dialog's widgets.
 */
public final class Host {

	/**
	 * The framework is started once per test VM, on the first use of Host.
	 */
	static final BundleContext CONTEXT;
	/** What the message service was sent: message, offsets, lengths, files. */
	static final List<Object[]> MESSAGES = new ArrayList<>();
	public static final List<Map<String, String>> FONT_MAPS;

	static {
		try {
			Map<String, String> config = new HashMap<>();
			config.put("org.osgi.framework.storage", Files.createTempDirectory("osgi").toString());
			Framework framework = new EquinoxFactory().newFramework(config);
			framework.start();
			CONTEXT = framework.getBundleContext();
			// The host's services are registered before the plug-in starts, so they are present in
			// its start.
			CONTEXT.registerService(IPlatformService.class, new PlatformServiceStandIn(), null);
			// The message service only records each call, as an array of its four arguments.
			CONTEXT.registerService(IMessageService.class, (m, o, l, f) -> MESSAGES.add(new Object[] { m, o, l, f }), null);
			start();
		} catch (Exception e) {
			// A failure here leaves Host unusable for the rest of the run; later uses get
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
		FONT_MAPS = FontDialog.createFontMaps();
	}

	private Host() {
	}

	/**
	 * Each call creates and starts another plug-in instance on the same context.
	 */
	static ReportPlugin start() throws Exception {
		ReportPlugin plugin = new ReportPlugin();
		plugin.start(CONTEXT);
		return plugin;
	}

	static Display display() {
		return Display.getDefault();
	}

	public static String fontUri(String name) {
		// Map 0 gives the font name for a display name, map 1 the file URI for a font name.
		return FONT_MAPS.get(1).get(FONT_MAPS.get(0).get(name));
	}

	/** The first control of that type under parent whose text contains text (any text when null). */
	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		// Depth-first in child order; the first match wins.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (text == null || textOf(child).contains(text))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String textOf(Control control) {
		if (control instanceof Button) {
			return ((Button) control).getText();
		}
		// Controls other than buttons and labels count as having no text, so they match only when
		// text is null.
		return control instanceof Label ? ((Label) control).getText() : "";
	}

	/** Opens the report dialog without blocking, as the host opens it. */
	static ReportPage openPage(Object project, ReportItem items) {
		ReportPage page = new ReportPage(new Shell(display()), project, null, items, "UTF-8");
		// Lets open return while the dialog stays up, so the test can drive it.
		page.setBlockOnOpen(false);
		page.open();
		return page;
	}

	static Button button(Window window, String text) {
		return find(window.getShell(), Button.class, text);
	}

	/** The tree A; B with B1 (holding B1a, B1b) and B2. */
	static ReportItem tree() {
		ReportItem root = new ReportItem("root");
		ReportItem b = new ReportItem("B");
		ReportItem b1 = new ReportItem("B1");
		b1.addChild(new ReportItem("B1a"));
		b1.addChild(new ReportItem("B1b"));
		b.addChild(b1);
		b.addChild(new ReportItem("B2"));
		root.addChild(new ReportItem("A"));
		root.addChild(b);
		return root;
	}

	/** A section with a text and an image, as the host hands them on. */
	static List<List<SectionItem>> contents() {
		SectionItem section = new SectionItem(Messages.ReportItem_SystemSettings);
		section.addStringTextItem(new StringText("Clock 16 MHz"));
		section.addImageItem(new ImageItem(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "board"));
		return List.of(List.of(section));
	}

	/** Presses a button or check box as a user's click does. */
	static void click(Button button) {
		// A radio button clears its radio siblings first, then selects itself; a check box
		// toggles; any other button only gets the event.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
					((Button) sibling).setSelection(false);
				}
			}
			button.setSelection(true);
		} else if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs action on the next open window of that type, once the event loop shows it. */
	static <T extends Window> void whenOpen(Class<T> type, Consumer<T> action) {
		// Polls every 50 ms on the UI thread, only while the event loop runs, until a visible
		// shell holds a window of that type as its data; it keeps polling as long as none appears.
		display().timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display().getShells()) {
					if (type.isInstance(shell.getData()) && shell.isVisible()) {
						action.accept(type.cast(shell.getData()));
						return;
					}
				}
				display().timerExec(50, this);
			}
		});
	}

	/** Runs action on the next open window of that type, then presses its button with that text. */
	static <T extends Window> void pressWhenOpen(Class<T> type, String button, Consumer<T> action) {
		whenOpen(type, window -> {
			try {
				action.accept(window);
			} finally {
				// Pressed even when action throws, so a failed check does not leave a modal dialog
				// blocking the test.
				click(find(window.getShell(), Button.class, button));
			}
		});
	}
}
