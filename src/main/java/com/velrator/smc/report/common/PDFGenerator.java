/*
 * Renders a list of top-level report sections into one PDF file at the constructor's path plus
 * ".pdf". generatePdf first walks every section and subsection to choose landscape pages when any
 * table exceeds the column limit. It then opens the creator and the font stream, sets up a header
 * and a footer cell, and draws each top-level section in turn, numbering them from
 * mainSectionCount. That counter is incremented per section and never reset, so a second call
 * continues the numbering where the first ended. IO, URI-syntax and illegal-argument failures are
 * logged, and their message is returned instead of being thrown.
 */
package com.velrator.smc.report.common;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.PDFCreator;
import com.velrator.report.pdf.item.PDFCell;
import com.velrator.report.pdf.item.PDFText;
import com.velrator.report.pdf.item.property.CellBorderProperty;
import com.velrator.report.pdf.item.property.CellPaddingProperty;
import com.velrator.report.pdf.item.property.CellProperty;
import com.velrator.report.pdf.item.property.LineProperty;
import com.velrator.report.pdf.item.property.TextProperty;
import com.velrator.smc.report.Messages;
import com.velrator.smc.report.ReportPlugin;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("nls")
public class PDFGenerator {

    public static final String FILE_EXTENSION = "pdf";

    /** The pdf file path */
    private String outputFileName;
    private String header;
    private String footer;
    /**
     * Number given to the next top-level section; set it before generatePdf to start numbering
     * somewhere other than 1.
     */
    private int mainSectionCount = 1;
    private String fontURI;
    private String fontPSName;

    /**
     * @param filePath output file path without extension
     */
    public PDFGenerator(String filePath, String fontURI, String fontPSName) {
        // The extension is added here, so callers pass the path without it, and getOutputFileName
        // returns the full name.
        this.outputFileName = filePath + "." + FILE_EXTENSION;
        this.fontURI = fontURI;
        this.fontPSName = fontPSName;
    }

    /**
     * @return the outputFileName
     */
    public String getOutputFileName() {
        return outputFileName;
    }

    /**
     * @return the header
     */
    public String getHeader() {
        return header;
    }

    /**
     * @param header the header to set
     */
    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * @return the footer
     */
    public String getFooter() {
        return footer;
    }

    /**
     * @param footer the footer to set
     */
    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * @return the mainSectionCount
     */
    public int getMainSectionCount() {
        return mainSectionCount;
    }

    /**
     * @param mainSectionCount the mainSectionCount to set
     */
    public void setMainSectionCount(int mainSectionCount) {
        this.mainSectionCount = mainSectionCount;
    }

    /**
     * Generate PDF
     *
     * @param mainItems
     * @return error message if exist, otherwise, return null
     */
    public String generatePdf(List<SectionItem> mainItems) {
        String error = null;
        PDFCreator.PageOrientation orientation = PDFCreator.PageOrientation.PORTRAIT;
        // Use landscape pages if any table has more than 10 columns, in a section or a subsection
        List<SectionItem> items = new ArrayList<>(mainItems);
        for (int i = 0; i < items.size(); i++) {
            SectionItem item = items.get(i);
            if (item.getSubSections() != null) {
                items.addAll(item.getSubSections());
            }
            List<TableX> tables = item.getTables();
            if (tables != null && !tables.isEmpty()) {
                for (TableX tableX : tables) {
                    if (tableX.getNumberOfColumns() > ReportUtility.COLUMN_LIMIT) {
                        orientation = PDFCreator.PageOrientation.LANDSCAPE;
                        // This leaves only the table loop; the walk over sections goes on, but the
                        // orientation stays landscape once set.
                        break;
                    }
                }
            }
        }
        // Both the creator and the font stream are closed by try-with-resources, even when setup
        // or drawing fails partway.
        try (PDFCreator pdf = new PDFCreator(new File(outputFileName));
                InputStream fontInput = new URI(fontURI).toURL().openStream()) {

            // A URI ending in "ttf", in any letter case, is loaded without a name; any other font
            // file is passed along with fontPSName.
            if (fontURI.toLowerCase().endsWith("ttf")) {
                pdf.setFont(fontInput);
            } else {
                pdf.setFont(fontInput, fontPSName);
            }
            pdf.setOrientation(orientation);

            // One line style, width 2, is shared by the header and footer cell borders.
            LineProperty lineVelrator = new LineProperty(Color.decode("#1e3999"), 2);
            // Create global cell properties
            CellPaddingProperty cellHFPadding = new CellPaddingProperty(3.25f, 0.5f, 3.25f, 0.5f);

            CellProperty headerCellProperty = new CellProperty(
                    new CellBorderProperty(null, null, lineVelrator, null),
                    cellHFPadding, null, CellProperty.CellAlign.ALIGN_LEFT);
            CellProperty footerCellProperty = new CellProperty(
                    new CellBorderProperty(lineVelrator, null, null, null),
                    cellHFPadding, null, CellProperty.CellAlign.ALIGN_LEFT);

            PDFCell headerCell = new PDFCell(headerCellProperty);
            PDFCell footerCell = new PDFCell(footerCellProperty);

            headerCell.addItem(new PDFText(new TextProperty(pdf.getFont(), 12),
                    Messages.PDFGenerator_ProjectHeader));
            footerCell.addItem(new PDFText(new TextProperty(pdf.getFont(), 12),
                    Messages.PDFGenerator_Footer + " " + PDFCreator.CURR_PAGE_MARKER + " of " + PDFCreator.ALL_PAGE_MARKER));

            pdf.putBorderItem(headerCell, pdf.getPrintableWidth(), PDFCreator.BorderType.HEADER);
            pdf.putBorderItem(footerCell, pdf.getPrintableWidth(), PDFCreator.BorderType.FOOTER);

            // Drawing starts at the top-left printable corner, lowered by one section margin; each
            // section's draw moves coor.y down as it places items, and the loop adds another
            // margin between sections.
            Coordinate coor = new Coordinate(pdf.getLeftLimit(),
                    pdf.getTopLimit() - ReportUtility.SECTION_MARGIN);
            // draw each component
            // TextProperty for title
            TextProperty titleTxtPpt = new TextProperty(pdf.getFont(), 16, Color.BLUE);
            for (SectionItem item : mainItems) {
                // Top-level sections get ids "1", "2" and so on; SectionItem.draw builds
                // subsection ids such as "1.1" from this one.
                item.setTitleId(String.valueOf(mainSectionCount));
                item.draw(pdf, coor, titleTxtPpt);
                coor.setY(coor.getY() - ReportUtility.SECTION_MARGIN);
                mainSectionCount++;
            }

            // Called once, after every section has been placed.
            pdf.draw();
        } catch (IOException | URISyntaxException | IllegalArgumentException e) {
            ReportPlugin.logException(e);
            error = e.getMessage();
        }
        return error;
    }

}
