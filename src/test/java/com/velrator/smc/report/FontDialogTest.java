/*
 * Tests the font dialog through Host, which runs an embedded framework, opens dialogs without
 * blocking and presses their buttons from display timers. The tests check that the font chosen
 * with OK is the one used in the generated PDF and that Cancel keeps the earlier choice. They
 * check that the dialog opens with nothing selected when the locale's fonts are absent, and that
 * the page leaves the parent shell's font undisposed. They also cover the sorted font maps, style
 * parsing, and how typing or arrow and page keys in the search field move the list selection.
 */
package com.velrator.smc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontDialogTest {

	@TempDir
	Path dir;

	/**
	 * Both helpers take the first widget of their type found depth-first under the dialog's shell.
	 */
	private static Text search(FontDialog dialog) {
		return Host.find(dialog.getShell(), Text.class, null);
	}

	private static org.eclipse.swt.widgets.List list(FontDialog dialog) {
		return Host.find(dialog.getShell(), org.eclipse.swt.widgets.List.class, null);
	}

	/**
	 * The key event carries only a keyCode and is sent straight to the search field's KeyDown
	 * listeners.
	 */
	private static void press(Text search, int keyCode) {
		Event event = new Event();
		event.keyCode = keyCode;
		search.notifyListeners(SWT.KeyDown, event);
	}

	@Test
	void chosenFontGoesIntoThePdfAndCancelKeepsIt() throws Exception {
		ReportPage page = Host.openPage(dir.resolve("cfg.scfg").toFile(), Host.tree());
		Link link = Host.find(page.getShell(), Link.class, null);
		List<String> shown = new ArrayList<>();
		// Each handler is queued before the link is pressed. It fires from a display timer once
		// the dialog is visible, records the selected font, types a name and then presses the
		// button.
		Host.pressWhenOpen(FontDialog.class, "OK", d -> {
			shown.add(list(d).getSelection()[0]);
			search(d).setText("liberation serif regular");
		});
		link.notifyListeners(SWT.Selection, new Event());
		Host.pressWhenOpen(FontDialog.class, "Cancel", d -> {
			shown.add(list(d).getSelection()[0]);
			search(d).setText("Liberation Sans Regular");
		});
		link.notifyListeners(SWT.Selection, new Event());
		// The second dialog opens on Serif, the font picked with OK; the Sans typed before Cancel
		// must not stick, which the PDF check below confirms.
		assertEquals(List.of("Liberation Sans Regular", "Liberation Serif Regular"), shown);

		Host.click(Host.button(page, "OK"));
		// Even with empty contents a PDF is written. The first font on its first page must be
		// Liberation Serif.
		page.doGenerateReport(List.of());
		File pdf = dir.resolve("output").toFile().listFiles()[0];
		try (PDDocument doc = PDDocument.load(pdf)) {
			PDResources resources = doc.getPage(0).getResources();
			COSName font = resources.getFontNames().iterator().next();
			assertTrue(resources.getFont(font).getName().contains("LiberationSerif"), resources.getFont(font).getName());
		}
	}

	@Test
	void withNoneOfTheLocalesFontsTheDialogStillOpensAndTheShellsFontOutlivesThePage() {
		Locale locale = Locale.getDefault();
		// The Japanese locale is set so that none of that locale's fonts are in the maps. The
		// finally block restores the previous default for later tests.
		Locale.setDefault(Locale.JAPAN);
		try {
			ReportPage page = Host.openPage(dir.resolve("cfg.scfg").toFile(), Host.tree());
			Shell parent = (Shell) page.getShell().getParent();
			List<Integer> selected = new ArrayList<>();
			Host.pressWhenOpen(FontDialog.class, "Cancel", d -> selected.add(list(d).getSelectionCount()));
			Host.find(page.getShell(), Link.class, null).notifyListeners(SWT.Selection, new Event());
			// A selection count of 0 shows that the dialog opened with no font selected.
			assertEquals(List.of(0), selected);
			page.close();
			// After the page closes, the parent shell's font must still be undisposed.
			assertFalse(parent.getFont().isDisposed());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void fontMapsAndStyles() throws Exception {
		// FONT_MAPS[0] maps display names to font names, and FONT_MAPS[1] maps font names to file
		// URIs, as Host.fontUri chains them. The keys of the first map must be in case-insensitive
		// order.
		Map<String, String> names = Host.FONT_MAPS.get(0);
		List<String> keys = new ArrayList<>(names.keySet());
		List<String> sorted = new ArrayList<>(keys);
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, keys);
		assertEquals("LiberationSans", names.get("Liberation Sans Regular"));
		String uri = Host.fontUri("Liberation Sans Regular");
		assertTrue(uri.endsWith("LiberationSans-Regular.ttf") && Files.isRegularFile(Path.of(new java.net.URI(uri))));

		// The style is the part of the display name after the family. Style words map to SWT bits:
		// BoldItalic gives BOLD|ITALIC, Oblique counts as ITALIC and Regular as NORMAL.
		assertEquals("Bold Italic", FontDialog.tellStyle(Host.FONT_MAPS, "Liberation Serif Bold Italic"));
		assertEquals(SWT.BOLD | SWT.ITALIC, FontDialog.getStyle("BoldItalic"));
		assertEquals(SWT.ITALIC, FontDialog.getStyle("Oblique"));
		assertEquals(SWT.BOLD, FontDialog.getStyle("Bold"));
		assertEquals(SWT.NORMAL, FontDialog.getStyle("Regular"));
	}

	@Test
	void searchSelectsExactMatchesAndKeysMoveThroughTheList() {
		FontDialog dialog = new FontDialog(new Shell(Host.display()), Host.FONT_MAPS, "Liberation Sans Regular");
		dialog.setBlockOnOpen(false);
		dialog.open();
		Text search = search(dialog);
		org.eclipse.swt.widgets.List list = list(dialog);
		int sans = list.indexOf("Liberation Sans Regular");
		assertEquals(sans, list.getSelectionIndex());

		// An exact match typed in any case is rewritten with the list's spelling and selected.
		search.setText("liberation serif bold");
		assertEquals("Liberation Serif Bold", search.getText());
		assertEquals("Liberation Serif Bold", list.getSelection()[0]);

		// A mere prefix selects nothing and only scrolls the first matching item to the top.
		search.setText("Liberation Serif I");
		assertEquals(0, list.getSelectionCount(), "a prefix only scrolls");
		assertEquals(list.indexOf("Liberation Serif Italic"), list.getTopIndex());

		search.setText("Liberation Sans Regular");
		// Arrow keys move the selection by one item and copy that item into the search field.
		press(search, SWT.ARROW_DOWN);
		assertEquals(list.getItem(sans + 1), search.getText());
		press(search, SWT.ARROW_UP);
		assertEquals(list.getItem(sans), search.getText());
		press(search, SWT.PAGE_DOWN);
		// PAGE_DOWN moves by the number of whole visible rows, stopping at the last item, and
		// PAGE_UP moves back as far, stopping at 0. For example, a 200-pixel list with 20-pixel
		// rows moves 10 items.
		int visible = list.getSize().y / list.getItemHeight();
		assertEquals(list.getItem(Math.min(sans + visible, list.getItemCount() - 1)), search.getText());
		int down = list.getSelectionIndex();
		press(search, SWT.PAGE_UP);
		assertEquals(list.getItem(Math.max(down - visible, 0)), search.getText());
		dialog.close();
	}
}
