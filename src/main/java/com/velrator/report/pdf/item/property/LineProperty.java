package com.velrator.report.pdf.item.property;

import java.awt.Color;

/**
 * The colour and width of a stroked line.
 */
public class LineProperty {
    /**
     * Both values are fixed at construction; the width is not range-checked.
     */
    private Color color;
    private float width;

    public LineProperty(Color color, float width) {
        this.color = color;
        this.width = width;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
