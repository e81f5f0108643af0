/*
 * Groups the line styles of a table cell's four edges, each a LineProperty. Callers either give
 * every side its own style or one colour and width for all sides.
 */
package com.velrator.report.pdf.item.property;

import java.awt.Color;

public class CellBorderProperty {
    private LineProperty topBorder;
    private LineProperty rightBorder;
    private LineProperty bottomBorder;
    private LineProperty leftBorder;

    public CellBorderProperty(LineProperty topBorder, LineProperty rightBorder, LineProperty bottomBorder, LineProperty leftBorder) {
        this.topBorder = topBorder;
        this.rightBorder = rightBorder;
        this.bottomBorder = bottomBorder;
        this.leftBorder = leftBorder;
    }

    /**
     * Builds four separate LineProperty objects with equal values, so each side's getter returns a
     * different object from the other sides'.
     */
    public CellBorderProperty(Color color, float width) {
        this.topBorder = new LineProperty(color, width);
        this.rightBorder = new LineProperty(color, width);
        this.bottomBorder = new LineProperty(color, width);
        this.leftBorder = new LineProperty(color, width);
    }

    public LineProperty getTopBorder() {
        return topBorder;
    }

    public LineProperty getRightBorder() {
        return rightBorder;
    }

    public LineProperty getBottomBorder() {
        return bottomBorder;
    }

    public LineProperty getLeftBorder() {
        return leftBorder;
    }
}
