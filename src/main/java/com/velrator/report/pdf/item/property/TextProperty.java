/*
 * Describes how text is set (font, size, colour, line spacing and break characters) and converts
 * the font's metrics to drawing units once, at construction. Other code reads these values to
 * measure and place text; StreamText, for one, takes font, size and colour from here.
 */
package com.velrator.report.pdf.item.property;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.font.PDFont;

public class TextProperty {
    private PDFont font;
    private float fontSize;
    private Color textColor;
    private char[] breakCharacter;

    private float scaleFactor;

    private float leading;
    private float ascent;
    private float decent;
    private float xHeight;
    private float fontHeight;

    public TextProperty(PDFont font, float fontSize, Color textColor, float leading, char... breakCharacter) {
        this.font = font;
        this.fontSize = fontSize;
        this.textColor = textColor;

        // Font descriptor metrics are in thousandths of the text size, so size 12 gives 0.012, and
        // an ascent of 750 becomes 9.
        this.scaleFactor = fontSize / 1000f;

        this.leading = leading;

        this.ascent = font.getFontDescriptor().getAscent() * scaleFactor;
        this.decent = Math.abs(font.getFontDescriptor().getDescent()) * scaleFactor;
        this.xHeight = font.getFontDescriptor().getXHeight() * scaleFactor;
        this.fontHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() * scaleFactor;
        // With no break characters a single space is used; a given array is copied so the caller's
        // later changes don't reach this object.
        this.breakCharacter = breakCharacter.length == 0 ? new char[]{' '} : breakCharacter.clone();
    }

    public TextProperty(PDFont font, float fontSize, Color textColor) {
        this(font, fontSize, textColor, 1f);
    }

    public TextProperty(PDFont font, float fontSize) {
        this(font, fontSize, Color.BLACK, 1f);
    }

    public TextProperty(PDFont font, float fontSize, float leading) {
        this(font, fontSize, Color.BLACK, leading);
    }

    public float getAscent() {
        return this.ascent;
    }

    public float getDecent() {
        return this.decent;
    }

    public float getXHeight() {
        return this.xHeight;
    }

    public Color getColor() {
        return textColor;
    }

    public char[] getBreakCharacters() {
        return breakCharacter;
    }

    public PDFont getFont() {
        return font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getLineHeight() {
        return leading * getFontHeight();
    }

    public float getFontHeight() {
        return fontHeight;
    }

    public float getStringWidth(String string) {
        try {
            return scaleFactor * font.getStringWidth(string);
        } catch (IOException e) {
            // A measuring failure returns -1 instead of throwing, so a negative width signals an
            // error.
            return -1f;
        }
    }


}
