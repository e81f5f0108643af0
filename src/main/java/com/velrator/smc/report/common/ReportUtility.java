/*
 * Holds layout constants shared by report items, a fixed map from localized section titles to XML
 * element names, a helper that moves an item to a new page when it would not fit, and checks on
 * the default locale's language and country.
 */
package com.velrator.smc.report.common;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.Dimension;
import com.velrator.report.pdf.creator.PDFCreator;
import com.velrator.smc.report.Messages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javafx.util.Pair;

/**
 * Include common functions for report
 *
 */
public class ReportUtility {


	public static final float ELEMENT_MARGIN = 10f;

	public static final float SECTION_MARGIN = 25f;

	public static final int COLUMN_LIMIT = 10;

	/**
	 * Keys are the localized titles from Messages; SectionItem.export skips any section whose
	 * title is not a key here.
	 */
	public static final Map<String, String> SECTION_NAMES;

	static {
		Map<String, String> temp = new HashMap<>();
		temp.put(Messages.ReportItem_ProjectInfo, "info");
		temp.put(Messages.ReportItem_BoardSettings, "board");
		temp.put(Messages.ReportItem_SystemSettings, "system");
		temp.put(Messages.ReportItem_BoardPinInfo, "board_pin");
		temp.put(Messages.ReportItem_PinSettings, "pin");
		temp.put(Messages.ReportItem_PinNumber, "pin_number");
		temp.put(Messages.ReportItem_PinFunction, "pin_function");

		SECTION_NAMES = Collections.unmodifiableMap(temp);
	}

	private ReportUtility(){
	}

	/**
	 *
	 * @param pdf
	 * @param requiredDim Required dimension
	 * @param coordinate Original coordinate
	 * @return float The normalized Y coordinate so that the item is drawn fully in the current page
	 */
	public static float normalizeY(PDFCreator pdf, Dimension requiredDim, Coordinate coordinate){
		Pair<Integer, Coordinate> pair = pdf.getAppropriatePage(coordinate);
		if(pair.getValue().getY() - requiredDim.getY() <= pdf.getBottomLimit() + ReportUtility.SECTION_MARGIN){
			// Y runs on downward across pages, one page height per page, so this is the top limit
			// of the page given by the key, less a margin. Example with bottom limit 50: an item
			// 100 high at page Y 160 leaves 60, which is at most 75, so it moves; at page Y 200 it
			// stays.
			return pdf.getTopLimit() - pair.getKey() * pdf.getPageHeight() - ReportUtility.SECTION_MARGIN;
		}
		return coordinate.getY();
	}

	@SuppressWarnings("nls")
	public static boolean isEnLocale(){
	    return "en".equals(Locale.getDefault().getLanguage());
	}

	@SuppressWarnings("nls")
    public static boolean isJpLocale(){
        return "ja".equals(Locale.getDefault().getLanguage());
    }

	@SuppressWarnings("nls")
    public static boolean isCnLocale(){
        return "zh".equals(Locale.getDefault().getLanguage());
    }

	@SuppressWarnings("nls")
    public static boolean isSimiplifiedChinese(){
	    // Both language "zh" and country "CN" are needed; a "zh" locale with any other country
	    // fits neither this check nor the traditional one.
	    if(isCnLocale() && "CN".equals(Locale.getDefault().getCountry())) {
	        return true;
        }
        return false;
    }

	@SuppressWarnings("nls")
    public static boolean isTraditionalChinese(){
        if(isCnLocale() && ("TW".equals(Locale.getDefault().getCountry()) || "HK".equals(Locale.getDefault().getCountry())) ) {
            return true;
        }
        return false;
    }
}
