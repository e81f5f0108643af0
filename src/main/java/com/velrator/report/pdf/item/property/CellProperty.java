/*
 * Bundles how a table cell looks: its borders, inner padding, background colour and the horizontal
 * alignment of its content, all set at construction and read back through getters.
 */
package com.velrator.report.pdf.item.property;

import java.awt.Color;

public class CellProperty {
    private CellBorderProperty borderProperty;
    private CellPaddingProperty paddingProperty;
    private Color bgColor;
    private CellAlign alignment;

    /**
     * Horizontal placement choices for a cell's content.
     */
    public enum CellAlign {
        ALIGN_LEFT,
        ALIGN_CENTRE,
        ALIGN_RIGHT
    }

    public CellProperty(CellBorderProperty borderProperty, CellPaddingProperty paddingProperty, Color bgColor, CellAlign alignment) {
        this.borderProperty = borderProperty;
        this.paddingProperty = paddingProperty;
        this.bgColor = bgColor;
        this.alignment = alignment;
    }

    /**
     * Takes CellPaddingProperty.DEFAULT_PADDING rather than building new padding, so all cells
     * created this way share one padding object.
     */
    public CellProperty(CellBorderProperty borderProperty, Color bgColor, CellAlign alignment) {
        this(borderProperty, CellPaddingProperty.DEFAULT_PADDING, bgColor, alignment);
    }

    public CellBorderProperty getCellBorder() {
        return borderProperty;
    }

    public CellPaddingProperty getCellPadding() {
        return paddingProperty;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public CellAlign getAlignment() {
        return alignment;
    }
}
