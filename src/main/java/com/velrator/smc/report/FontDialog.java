/*
 * Lets the user pick an installed TrueType font by its family-and-subfamily name, using a search
 * field, a sorted list and a live preview, in a modal JFace dialog. Font data is a two-map list:
 * index 0 maps display name to PostScript name and index 1 maps PostScript name to the font file
 * URI. createFontMaps builds these maps from a system scan, and the static helpers and the dialog
 * read them by those indexes. Typing, arrow keys and list clicks all end in handleSearch, which
 * selects an exact case-insensitive match and refreshes the preview through updateSelection. The
 * chosen name becomes getSelection's result only when open returns OK.
 */
package com.velrator.smc.report;

import com.velrator.smc.report.common.ReportUtility;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.util.autodetect.FontFileFinder;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FontDialog extends Dialog {

	private Text search;
	private List list;
	private Button recomended;
	private Text preview;
	/**
	 * Name put into the search field when the dialog area is built; it is preselected only if it
	 * exactly matches a listed name, ignoring case.
	 */
	private String defaultFont;
	/**
	 * Result reported by getSelection; seeded in createDialogArea and overwritten from
	 * currSelection only when open returns OK.
	 */
	private String lastSelection;
	/**
	 * Name last matched in the list; a search that matches nothing deselects the list but leaves
	 * this value, so OK still returns the previous match.
	 */
	private String currSelection;
	/**
	 * The font that the preview shows, created for the current selection; null when none was made.
	 */
	private Font previewFont;
	/**
	 * Name-to-PostScript (index 0) and PostScript-to-URI (index 1) maps; when the constructor gets
	 * null, populateList scans the system fonts and the result is stored here. It keeps the full
	 * set even while the list shows only recommended fonts.
	 */
	private java.util.List<Map<String, String>> fontMaps;
	/**
	 * Cleared by handleSearch before it rewrites the search text, so the modify event from that
	 * rewrite is skipped once instead of starting another search.
	 */
	private boolean doSearch;

	/**
	 * Case-insensitive order shared by the font-name TreeMaps and by findBestItem's binary search,
	 * which relies on list items being in exactly this order.
	 */
	private static final Comparator<String> SORTER = (o1, o2) -> o1.compareToIgnoreCase(o2);
	private static final String TTC = "ttc";
	private static final String TTF = "ttf";
	private static final String BOLD = "bold";
	private static final String ITALIC = "italic";
	private static final String OBLIQUE = "oblique";
	private static final String EN_PREVIEW = "The quick brown fox jumps over the lazy dog.";

	// Recommended JP font families
	private static final String[] RECOMMENDED_JP_FAMILY = {	"MS Gothic",
															"MS PGothic",
															"MS UI Gothic",
															"Yu Gothic" };

	/**
	 * Family names are matched as prefixes of display names, so each family takes in every
	 * subfamily listed after it, such as "SimSun" followed by a subfamily.
	 */
	private static final String[] RECOMMENDED_SCN_FAMILY = { "Microsoft YaHei",
															 "SimSun",
															 "SimHei",
															 "FangSong" };

	private static final String[] RECOMMENDED_TCN_FAMILY = { "MingLiU",
															 "PMingLiU",
															 "Microsoft JhengHei" };

	public FontDialog(Shell parentShell, java.util.List<Map<String, String>> fontMaps, String defaultFont) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
		this.fontMaps = fontMaps;
		this.defaultFont = defaultFont;
		this.currSelection = ""; //$NON-NLS-1$
		this.lastSelection = ""; //$NON-NLS-1$
		this.doSearch = true;
	}

	@Override
	public int open() {
		// JFace dialogs open in blocking mode, so this returns after the dialog closes; on cancel
		// lastSelection keeps the value seeded in createDialogArea.
		int response = super.open();

		if (response == Window.OK) {
			this.lastSelection = currSelection;
		}

		return response;
	}

	public String getSelection() {
		return this.lastSelection;
	}

	/**
	 * A .ttf yields one font and a .ttc yields one entry per font it holds, each keyed by family
	 * plus subfamily, e.g. "Sans" and "Bold" give "Sans Bold". Because the name map uses SORTER,
	 * names differing only in case share one key, and a later file overwrites an earlier one with
	 * the same name. Files that fail to parse are logged and skipped.
	 */
	public static java.util.List<Map<String, String>> createFontMaps() {
		// system font names
		Map<String, String> nameToPS = new TreeMap<>(SORTER);

		// system font file URIs
		Map<String, String> psToFile = new HashMap<>();

		FontFileFinder finder = new FontFileFinder();
		java.util.List<URI> fontFiles = finder.find();

		fontFiles.forEach(font -> {
			String name;

			// Single true type font
			if (font.toString().toLowerCase().endsWith(TTF)) {
				try (TrueTypeFont ttf = new TTFParser(true, true).parse(new File(font))) {
					name = ttf.getNaming().getFontFamily() + " " + ttf.getNaming().getFontSubFamily(); //$NON-NLS-1$
					nameToPS.put(name, ttf.getName());
					psToFile.put(ttf.getName(), font.toString());
				} catch (IOException ex) {
					ReportPlugin.logException(ex);
				}
			}

			// True type font collection
			else if (font.toString().toLowerCase().endsWith(TTC)) {
				try (TrueTypeCollection ttc = new TrueTypeCollection(new File(font))) {
					ttc.processAllFonts(ttf -> {
						String nm = ttf.getNaming().getFontFamily() + " " + ttf.getNaming().getFontSubFamily(); //$NON-NLS-1$
						nameToPS.put(nm, ttf.getName());
						psToFile.put(ttf.getName(), font.toString());
					});
				} catch (IOException ex) {
					ReportPlugin.logException(ex);
				}
			}
		});

		java.util.List<Map<String, String>> fontMaps = new ArrayList<>(2);
		fontMaps.add(nameToPS);
		fontMaps.add(psToFile);
		return fontMaps;
	}

	/**
	 * Resolves the display name through both maps to its file and reads the subfamily there; a URI
	 * not ending in ttf is opened as a collection and the font found by PostScript name. Returns
	 * an empty string when the file can't be read or its URI is malformed.
	 */
	public static String tellStyle(java.util.List<Map<String, String>> fontMaps, String fullName) {
		String psName = fontMaps.get(0).get(fullName);
		String strURI = fontMaps.get(1).get(psName);

		//TTF
		if (strURI.toLowerCase().endsWith(TTF)) {
			try (TrueTypeFont ttf = new TTFParser(true, true).parse(new File(new URI(strURI)))) {
				return ttf.getNaming().getFontSubFamily();
			} catch (IOException | URISyntaxException ex) {
				return ""; //$NON-NLS-1$
			}
		}

		//TTC
		try (TrueTypeCollection ttc = new TrueTypeCollection(new File(new URI(strURI)))){
			TrueTypeFont ttf = ttc.getFontByName(psName);
			return ttf.getNaming().getFontSubFamily();
		} catch (IOException | URISyntaxException ex) {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Substring tests ignoring case: "Bold Oblique" gives SWT.BOLD | SWT.ITALIC, "Regular" gives
	 * 0.
	 */
	public static int getStyle(String name) {
		int style = 0;

		if (name.toLowerCase().contains(BOLD)) {
			style |= SWT.BOLD;
		}
		if (name.toLowerCase().contains(ITALIC) || name.toLowerCase().contains(OBLIQUE)) {
			style |= SWT.ITALIC;
		}
		return style;
	}

	public java.util.List<Map<String, String>> getFontMap() {
		return this.fontMaps;
	}

	/**
	 * The SWT font is built by family name, so the platform resolves it; the file is read only for
	 * family and subfamily. The caller owns the returned font and must dispose it; null comes back
	 * when the file can't be read.
	 */
	public Font getPreviewFont(String selection, int fontSize) {
		String psName = fontMaps.get(0).get(selection);
		String strURI = fontMaps.get(1).get(psName);

		//TTF
		if (strURI.toLowerCase().endsWith(TTF)) {
			try (TrueTypeFont ttf = new TTFParser(true, true).parse(new File(new URI(strURI)))) {
				int style = getStyle(ttf);
				return new Font(this.getParentShell().getDisplay(), ttf.getNaming().getFontFamily(), fontSize, style);
			} catch (IOException | URISyntaxException ex) {
				return null;
			}
		}

		//TTC
		try (TrueTypeCollection ttc = new TrueTypeCollection(new File(new URI(strURI)));){
			TrueTypeFont ttf = ttc.getFontByName(psName);
			int style = getStyle(ttf);
			return new Font(this.getParentShell().getDisplay(), ttf.getNaming().getFontFamily(), fontSize, style);
		} catch (IOException | URISyntaxException ex) {
			return null;
		}
	}

	/**
	 * Listeners are wired before the default text is set, so that setText runs the search and
	 * preselects the default font. The recommended filter is then switched on, which refills the
	 * list and searches again.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout glContainer = new GridLayout(1, false);
		glContainer.marginHeight = 10;
		glContainer.marginWidth = 10;
		container.setLayout(glContainer);

		search = new Text(container, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
		search.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		search.setMessage("Search font name"); //FIXME: localize string

		list = new List(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		recomended = new Button(container, SWT.CHECK);
		recomended.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		recomended.setText(Messages.FontDialog_ShowRecommendedFont);
		recomended.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> handleRecomendedFont()));

		// Hidden label used only as a 10-pixel gap between the checkbox and the preview.
		Label separator = new Label(container, SWT.SEPARATOR | SWT.VERTICAL);
		GridData gdLabel = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdLabel.heightHint = 10;
		separator.setLayoutData(gdLabel);
		separator.setVisible(false);

		preview = new Text(container, SWT.MULTI | SWT.BORDER);
		GridData gdPreview = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdPreview.heightHint = 65;
		// Width is the container's preferred width with the widgets added so far.
		gdPreview.widthHint = container.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		preview.setLayoutData(gdPreview);
		preview.setEditable(false);
		// Releases the last preview font when the dialog closes; updateSelection disposes the
		// earlier ones.
		preview.addDisposeListener(e -> {
			if (previewFont != null) {
				previewFont.dispose();
			}
		});

		// A null map list is replaced here by a fresh system scan, kept in the field for later
		// filtering.
		fontMaps = populateList(fontMaps);

		search.addModifyListener(e -> {
			if (doSearch){
				handleSearch();
			} else {
				doSearch = true;
			}
		});

		// Arrow and page keys pressed in the search field move through the list.
		search.addKeyListener(KeyListener.keyPressedAdapter(this::handleTraverse));

		list.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copying the item into the search field raises a modify event, and handleSearch
				// then does the selection and preview work.
				search.setText(list.getSelection()[0]);
				search.selectAll();
				search.setFocus();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		search.setText(this.defaultFont);
		search.selectAll();
		search.setFocus();
		list.setTopIndex(list.getSelectionIndex());
		// Without an exact, case-insensitive match for defaultFont nothing is selected, and the
		// preview stays empty until the user picks a font.
		if (list.getSelectionIndex() != -1) {
			updateSelection();
		}
		// Seeds the result so that getSelection reports the default font, or an empty name when it
		// is not listed, even if the dialog is cancelled.
		this.lastSelection = currSelection;

		recomended.setSelection(true);
		handleRecomendedFont();

		return container;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.FontDialog_Font);
		super.configureShell(newShell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed size in pixels.
		return new Point(402, 462);
	}

	/**
	 * Up and Down step from the item best matching the search text: with "Sans Bold", "Sans
	 * Regular", "Serif", text "Sans Regular" moves Up to index 0, while a prefix such as "San"
	 * selects its first match, index 0, without stepping. The index is clamped to the list ends
	 * and falls back to the top visible item when nothing matches; doit is cleared so the key does
	 * not move the caret.
	 */
	private void handleTraverse(KeyEvent e) {
		int index;

		switch (e.keyCode) {
		case SWT.ARROW_UP:
		{
			index = findBestItem(list.getItems(), search.getText());
			if (index != -1) {
				if (list.getItem(index).equals(search.getText())) {
					--index;
				}
				index = Math.max(index, 0);
			} else {
				index = list.getTopIndex();
			}

			list.setSelection(index);
			search.setText(list.getItem(index));
			search.selectAll();
			e.doit = false;
			break;
		}
		case SWT.ARROW_DOWN:
		{
			index = findBestItem(list.getItems(), search.getText());
			if (index != -1) {
				if (list.getItem(index).equals(search.getText())) {
					++index;
				}
				index = Math.min(index, list.getItemCount() - 1);
			} else {
				index = list.getTopIndex();
			}

			list.setSelection(index);
			search.setText(list.getItem(index));
			search.selectAll();
			e.doit = false;
			break;
		}
		case SWT.ARROW_LEFT:
		case SWT.ARROW_RIGHT:
			search.traverse(SWT.TRAVERSE_NONE, e);
			break;
		case SWT.PAGE_UP:
			// Moves by one page of visible items, clamped at 0; with no selection the count starts
			// from -1.
			index = Math.max(list.getSelectionIndex() - getVisibleItemCount(), 0);
			list.setSelection(index);
			list.setTopIndex(index);
			search.setText(list.getItem(index));
			search.selectAll();
			e.doit = false;
			break;
		case SWT.PAGE_DOWN:
			index = Math.min(list.getSelectionIndex() + getVisibleItemCount(), list.getItemCount() - 1);
			list.setSelection(index);
			search.setText(list.getItem(index));
			search.selectAll();
			e.doit = false;
		default:
			break;
		}
	}

	/**
	 * Only an exact match ignoring case selects an item, e.g. "sans bold" selects "Sans Bold" and
	 * rewrites the field in the list's casing; a prefix such as "San" only scrolls to the first
	 * match and clears the selection.
	 */
	private void handleSearch() {
		String[] keySets = list.getItems();
		String key = search.getText();
		int index = findBestItem(keySets, key);

		if (index != -1 && key.equalsIgnoreCase(list.getItem(index))) {
			this.doSearch = false;
			list.setSelection(index);
			updateSelection();
			search.setText(list.getItem(index));
			search.selectAll();
		} else {
			list.setTopIndex(index);
			list.deselectAll();
		}
	}

	/**
	 * Requires the list to have a selection. Builds an 11-point preview font and shows the name,
	 * an English sample line and, for recommended Japanese families, a Japanese sample.
	 */
	private void updateSelection() {
		currSelection = list.getSelection()[0];
		Font oldFont = previewFont;
		previewFont = getPreviewFont(currSelection, 11);
		preview.setFont(previewFont);
		// The font shown before is no longer used once the new one is set.
		if (oldFont != null) {
			oldFont.dispose();
		}

		String previewText = currSelection + "\n" + EN_PREVIEW; //$NON-NLS-1$

		if (isRecommendedJPFont(currSelection)) {
			previewText += "\n" + Messages.FontDialog_JpPreview; //$NON-NLS-1$
		}

		preview.setText(previewText);
	}

	/**
	 * Case-sensitive prefix test: "MS Gothic Bold" matches, while "MS PGothic Bold" fails the "MS
	 * Gothic" entry but matches its own.
	 */
	private boolean isRecommendedJPFont(String fontName) {
		for (String recommended : RECOMMENDED_JP_FAMILY) {
			if (fontName.startsWith(recommended)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checked, it lists only installed fonts of the recommended families for the OS locale;
	 * unchecked, all fonts. fontMaps is left holding the full set because populateList's result is
	 * dropped here. The search text is then matched against the new list so the selection follows
	 * the current name.
	 */
	private void handleRecomendedFont() {
		if (recomended.getSelection()) {
			// show the recommended fonts for the OS locale
			Map<String, String> nameToPS = new TreeMap<>(SORTER);
			Map<String, String> psToFile = new HashMap<>();

			if (ReportUtility.isJpLocale()) {
				addRecommendedFont(nameToPS, psToFile, RECOMMENDED_JP_FAMILY);
			} else if (ReportUtility.isSimiplifiedChinese()) {
				addRecommendedFont(nameToPS, psToFile, RECOMMENDED_SCN_FAMILY);
			} else if (ReportUtility.isTraditionalChinese()) {
				addRecommendedFont(nameToPS, psToFile, RECOMMENDED_TCN_FAMILY);
			}

			// if no recommended font found, restore the default font list
			if (nameToPS.isEmpty() || psToFile.isEmpty()) {
				nameToPS = fontMaps.get(0);
				psToFile = fontMaps.get(1);
			}

			java.util.List<Map<String, String>> partialMaps = new ArrayList<>(2);
			partialMaps.add(nameToPS);
			partialMaps.add(psToFile);

			populateList(partialMaps);
		} else {
			populateList(fontMaps);
		}

		search.selectAll();
		search.setFocus();
		handleSearch();
		this.list.setTopIndex(this.list.getSelectionIndex());
	}

	/**
	 * Keys come out in SORTER order, so findBestItem lands on the first name with the family
	 * prefix and the loop walks forward while that prefix holds: with "Abc Regular", "MS Gothic
	 * Regular", "MS PGothic Regular", family "MS Gothic" starts at index 1 and stops at 2.
	 */
	private void addRecommendedFont(Map<String, String> nameToPS, Map<String, String> psToFile, String[] families) {
		String[] items = fontMaps.get(0).keySet().toArray(new String[fontMaps.get(0).keySet().size()]);
		for (String family : families) {
			int index = findBestItem(items, family);
			while (index >= 0 && index < items.length && items[index].startsWith(family)) {
				String psName = fontMaps.get(0).get(items[index]);
				nameToPS.put(items[index], psName);
				psToFile.put(psName, fontMaps.get(1).get(psName));
				++index;
			}
		}
	}

	/**
	 * Fills the list with the name keys in map order, scanning the system fonts first when given
	 * null, and returns the maps actually used. Clearing the list also drops its selection.
	 */
	private java.util.List<Map<String, String>> populateList(java.util.List<Map<String, String>> fontMaps) {
		java.util.List<String> fontToDisplay = new ArrayList<>();
		if (fontMaps == null) {
			fontMaps = FontDialog.createFontMaps();
			fontMaps.get(0).forEach((key, value) -> fontToDisplay.add(key));
		} else {
			fontMaps.get(0).forEach((key, value) -> fontToDisplay.add(key));
		}
		list.removeAll();
		fontToDisplay.forEach(list::add);
		return fontMaps;
	}

	/**
	 * Binary search over items sorted by SORTER. Returns the exact match index ignoring case;
	 * otherwise the insertion point if that item starts with key, ignoring case; otherwise -1, so
	 * an empty key without an exact match gives -1. E.g. items "Sans Bold", "Sans Regular",
	 * "Serif" with key "sans r" end with start 1, which has that prefix, so 1 is returned.
	 */
	private int findBestItem(String[] items, String key) {
		int start = 0;
		int end = items.length - 1;

		while (start <= end) {
			int mid = start + ((end - start) / 2);
			int result = SORTER.compare(items[mid], key);
			if (result > 0) {
				// move to previous half
				end = mid - 1;
			} else if (result < 0) {
				// move to next half
				start = mid + 1;
			} else {
				// exact match
				return mid;
			}
		}

		if (!key.isEmpty() && start < items.length && items[start].toLowerCase().startsWith(key.toLowerCase())) {
			return start;
		}

		return -1;
	}

	/**
	 * Whole items that fit in the list's height, e.g. 260 pixels over 20-pixel items gives 13.
	 */
	private int getVisibleItemCount() {
		return list.getSize().y / list.getItemHeight();
	}

	/**
	 * Returns 0, plain style, when the naming table can't be read.
	 */
	private int getStyle(TrueTypeFont ttf) {
		int style = 0;
		try {
			String name = ttf.getNaming().getFontSubFamily();
			style = getStyle(name);
		} catch (IOException e) {
			// do nothing but return 0
		}
		return style;
	}
}
