/*
 * Draws one string at a fixed point on a PDF page, using the font, size and colour held by a
 * TextProperty; the constructor only stores references and all output happens in draw.
 */
package com.velrator.report.pdf.item;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.item.property.TextProperty;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class StreamText implements IStreamItem {

    private TextProperty textProperty;
    private String string;
    private Coordinate coordinate;

    public StreamText(Coordinate drawPoint, TextProperty textProperty, String text) {
        this.textProperty = textProperty;
        this.string = text;
        this.coordinate = drawPoint;
    }

    @Override
    public void draw(PDPageContentStream contentStream) throws IOException {
        // The text object must be opened before any text operator and closed by endText, and
        // colour and font are set before showText so the string uses them.
        contentStream.beginText();
        contentStream.setNonStrokingColor(textProperty.getColor());
        contentStream.setFont(textProperty.getFont(), textProperty.getFontSize());
        contentStream.newLineAtOffset(coordinate.getX(), coordinate.getY());
        contentStream.showText(string);
        contentStream.endText();
    }
}
