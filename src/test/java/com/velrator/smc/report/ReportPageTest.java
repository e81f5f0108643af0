/*
 * Opens ReportPage through Host with a configuration file or a project and the Host.tree model,
 * then drives its buttons and tree as a user would. The tests cover the initial check marks and
 * formats, the output folder and name derived from the input, when OK is enabled, and how tree
 * ticks keep the ReportItem model in step. They also cover the stylesheet overwrite prompt and
 * what generation writes and reports. Generation runs in two steps: clicking OK settles the
 * choices, then doGenerateReport writes the files.
 */
package com.velrator.smc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.smc.stubs.PlatformServiceStandIn;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportPageTest {

	@TempDir
	Path dir;

	private File scfg() {
		return dir.resolve("cfg.scfg").toFile();
	}

	private static Text pathBox(ReportPage page) {
		// The path box is the Text that shares a parent with the Browse button.
		return Host.find(Host.button(page, Messages.ReportPage_Browse).getParent(), Text.class, null);
	}

	private static Tree tree(ReportPage page) {
		return Host.find(page.getShell(), Tree.class, null);
	}

	/** Clicks an item's check box as the user does. */
	private static void tick(Tree tree, TreeItem item) {
		// setChecked alone raises no event, so the Selection event with detail CHECK that SWT
		// sends for a user's click is raised by hand.
		item.setChecked(!item.getChecked());
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, event);
	}

	@Test
	void opensWithTheModelsMarksAndTheFamilysFormats() {
		ReportItem items = Host.tree();
		items.getChild("B").getChild("B1").getChild("B1a").setSelected(true);
		ReportPage page = Host.openPage(scfg(), items);
		assertEquals(Messages.ReportPage_SmartReport, page.getShell().getText());
		TreeItem a = tree(page).getItem(0);
		TreeItem b = tree(page).getItem(1);
		assertEquals("A", a.getText());
		assertFalse(a.getChecked());
		// With B1a selected, B and B1 are checked but grey because they are only partly selected,
		// while B2 stays unchecked.
		assertTrue(b.getChecked() && b.getGrayed());
		assertTrue(b.getItem(0).getChecked() && b.getItem(0).getGrayed());
		assertTrue(b.getItem(0).getItem(0).getChecked());
		assertFalse(b.getItem(1).getChecked());
		assertTrue(Host.button(page, Messages.ReportPage_OutputAsPdf).getSelection());
		assertFalse(Host.button(page, Messages.ReportPage_OutputAsText).getSelection());
		assertNotNull(Host.button(page, Messages.ReportPage_OutputAsXml));
		page.close();

		// With another family setting the XML format button is not created at all.
		System.setProperty(PlatformServiceStandIn.FAMILY_SETTING, "Other");
		try {
			page = Host.openPage(scfg(), Host.tree());
			assertNull(Host.button(page, Messages.ReportPage_OutputAsXml));
			page.close();
		} finally {
			System.clearProperty(PlatformServiceStandIn.FAMILY_SETTING);
		}
	}

	@Test
	void scfgFileGivesSiblingFolderAndBaseName() throws IOException {
		ReportPage page = Host.openPage(scfg(), Host.tree());
		// The output folder is 'output' beside the .scfg file.
		assertEquals(dir.resolve("output").toString(), pathBox(page).getText());
		Host.click(Host.button(page, Messages.ReportPage_OutputAsText));
		Host.click(Host.button(page, "OK"));
		page.doGenerateReport(List.of());
		try (var files = Files.list(dir.resolve("output"))) {
			Path txt = files.filter(f -> f.toString().endsWith(".txt")).findFirst().orElseThrow();
			// The project name in the report is the file name without its extension.
			assertTrue(Files.readString(txt).contains(Messages.ReportItem_ProjectName + "cfg"));
		}
	}

	@Test
	void okNeedsFolderFormatAndSelection() {
		ReportPage page = Host.openPage(scfg(), Host.tree());
		Button ok = Host.button(page, "OK");
		// With print all the tree plays no part, so OK needs no ticked item.
		assertTrue(ok.isEnabled(), "print all needs no preselected item");
		Host.click(Host.button(page, Messages.ReportPage_PrintSpectificSections));
		assertTrue(tree(page).isEnabled());
		assertFalse(ok.isEnabled());
		tick(tree(page), tree(page).getItem(0));
		assertTrue(ok.isEnabled());
		Host.click(Host.button(page, Messages.ReportPage_OutputAsPdf));
		// Clearing PDF, the only chosen format, disables both OK and the Link.
		assertFalse(ok.isEnabled());
		assertFalse(Host.find(page.getShell(), Link.class, null).isEnabled());
		Host.click(Host.button(page, Messages.ReportPage_OutputAsText));
		assertTrue(ok.isEnabled());
		Host.click(Host.button(page, Messages.ReportPage_PrintAllSections));
		assertFalse(tree(page).isEnabled());
		page.close();

		// A null file leaves nothing to derive the output folder from, and OK starts disabled.
		page = Host.openPage(null, Host.tree());
		assertFalse(Host.button(page, "OK").isEnabled());
		page.close();
	}

	@Test
	void tickingTheTreeKeepsModelAndMarksInStep() {
		ReportItem items = Host.tree();
		ReportPage page = Host.openPage(scfg(), items);
		Host.click(Host.button(page, Messages.ReportPage_PrintSpectificSections));
		TreeItem b = tree(page).getItem(1);
		ReportItem model = items.getChild("B");

		// Ticking the leaf B1a selects up through the model and greys B1 and B as partly selected.
		tick(tree(page), b.getItem(0).getItem(0));
		assertTrue(model.getSelected());
		assertEquals(1, model.getSelectionCount());
		assertTrue(b.getChecked() && b.getGrayed());
		assertTrue(b.getItem(0).getChecked() && b.getItem(0).getGrayed());

		tick(tree(page), b.getItem(1));
		assertEquals(2, model.getSelectionCount());
		assertTrue(b.getGrayed(), "a partly selected child greys its ancestors");

		// B was checked and grey, so tick turns its box off, yet afterwards B is checked and not
		// grey and B1b is selected: a click on a grey item selects its whole subtree.
		tick(tree(page), b);
		assertTrue(b.getChecked());
		assertFalse(b.getGrayed());
		assertTrue(b.getItem(0).getItem(1).getChecked());
		assertTrue(model.getChild("B1").getChild("B1b").getSelected());

		// A second click on the fully checked B clears it and every descendant, which leaves the
		// root with no selected child.
		tick(tree(page), b);
		assertFalse(b.getChecked() || b.getItem(0).getChecked() || b.getItem(0).getItem(0).getChecked());
		assertEquals(0, items.getSelectionCount());
		page.close();
	}

	@Test
	void okWithPrintAllSelectsEveryItem() {
		ReportItem items = Host.tree();
		ReportPage page = Host.openPage(scfg(), items);
		// OK with print all closes the dialog and selects every item, so the root counts both A
		// and B.
		Host.click(Host.button(page, "OK"));
		assertNull(page.getShell());
		assertTrue(items.getChild("A").getSelected());
		assertTrue(items.getChild("B").getChild("B1").getChild("B1b").getSelected());
		assertEquals(2, items.getSelectionCount());
	}

	@Test
	void existingStylesheetIsRewrittenOnlyOnYes() throws IOException {
		Path xsl = Files.createDirectories(dir.resolve("output")).resolve("report_stylesheet.xsl");
		Files.writeString(xsl, "mine");
		// No runs first, while the file still holds 'mine'; Yes then overwrites it.
		for (String answer : new String[] { "No", "Yes" }) {
			ReportPage page = Host.openPage(scfg(), Host.tree());
			Host.click(Host.button(page, Messages.ReportPage_OutputAsXml));
			boolean[] asked = new boolean[1];
			// The callback checks that the prompt shows the stylesheet path as a Label.
			Host.pressWhenOpen(MessageDialog.class, answer, d -> asked[0] = Host.find(d.getShell(), Label.class, xsl.toString()) != null);
			Host.click(Host.button(page, "OK"));
			assertTrue(asked[0]);
			page.doGenerateReport(Host.contents());
			assertEquals(answer.equals("No"), Files.readString(xsl).equals("mine"), answer);
		}
	}

	@Test
	void unwritableStylesheetWarnsAndKeepsTheDialogOpen() throws IOException {
		// A directory at the stylesheet's path makes the overwrite impossible.
		Files.createDirectories(dir.resolve("output").resolve("report_stylesheet.xsl"));
		ReportPage page = Host.openPage(scfg(), Host.tree());
		Host.click(Host.button(page, Messages.ReportPage_OutputAsXml));
		// Yes answers the overwrite question, and the nested call answers the warning that follows
		// with OK.
		String[] warning = new String[1];
		Host.pressWhenOpen(MessageDialog.class, "Yes",
				q -> Host.pressWhenOpen(MessageDialog.class, "OK", w -> warning[0] = w.getShell().getText()));
		Host.click(Host.button(page, "OK"));
		assertEquals(Messages.ReportPage_ReportFail, warning[0]);
		assertNotNull(page.getShell());
		page.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	void writesEveryFormatRefreshesTheProjectAndTellsTheHost() throws IOException {
		List<Object> refreshed = new ArrayList<>();
		// A proxy IProject answers only the four methods the page needs; any other call throws, so
		// an unexpected use of the project fails the test.
		IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getProject":
						return proxy;
					case "getLocation":
						// The project's location is the temporary folder, so the output lands in
						// its 'output' subfolder.
						return org.eclipse.core.runtime.IPath.fromOSString(dir.toString());
					case "getName":
						return "demo";
					case "refreshLocal":
						refreshed.add(args[0]);
						return null;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		ReportPage page = Host.openPage(project, Host.tree());
		assertEquals(dir.resolve("output").toString(), pathBox(page).getText());
		Host.click(Host.button(page, Messages.ReportPage_OutputAsText));
		Host.click(Host.button(page, Messages.ReportPage_OutputAsXml));
		Host.click(Host.button(page, "OK"));
		// Cleared so that the first entry is the one this generation sends.
		Host.MESSAGES.clear();
		page.doGenerateReport(Host.contents());

		// The project is refreshed once, to infinite depth, so the workspace sees the new files.
		assertEquals(List.of(IResource.DEPTH_INFINITE), refreshed);
		Object[] sent = Host.MESSAGES.get(0);
		String message = (String) sent[0];
		List<Integer> offsets = (List<Integer>) sent[1];
		List<Integer> lengths = (List<Integer>) sent[2];
		List<String> files = (List<String>) sent[3];
		assertTrue(message.startsWith("M07000001: " + Messages.ReportPage_GenerateFiles));
		// The image comes before the XML and the stylesheet after it, as the XML generator writes
		// them.
		assertEquals(List.of("pdf", "txt", "png", "xml", "xsl"), files.stream().map(f -> f.substring(f.lastIndexOf('.') + 1)).toList());
		for (int i = 0; i < files.size(); i++) {
			// Each offset and length pair must mark exactly that file's path inside the message
			// text.
			assertEquals(files.get(i), message.substring(offsets.get(i), offsets.get(i) + lengths.get(i)));
			assertTrue(new File(files.get(i)).isFile(), files.get(i));
		}
		assertTrue(Files.readString(Path.of(files.get(1))).contains(Messages.ReportItem_ProjectName + "demo"));
	}

	@Test
	void failureShowsTheReason() {
		// The folder missing/deeper does not exist, so writing beside the configuration fails.
		ReportPage page = Host.openPage(dir.resolve("missing/deeper/cfg.scfg").toFile(), Host.tree());
		Host.click(Host.button(page, "OK"));
		String[] warning = new String[2];
		Host.pressWhenOpen(MessageDialog.class, "OK", w -> {
			warning[0] = w.getShell().getText();
			// The warning's label must hold the system's reason text as well as the output path.
			warning[1] = Host.find(w.getShell(), Label.class, "No such file or directory").getText();
		});
		Host.MESSAGES.clear();
		page.doGenerateReport(Host.contents());
		assertEquals(Messages.ReportPage_ReportFail, warning[0]);
		assertTrue(warning[1].contains(dir.resolve("missing/deeper/output").toString()), warning[1]);
		// A failed run sends no message to Host.
		assertTrue(Host.MESSAGES.isEmpty());
	}
}
