/*
 * Holds a cell's inner spacing on each side; DEFAULT_PADDING is what CellProperty uses when no
 * padding is given.
 */
package com.velrator.report.pdf.item.property;

public class CellPaddingProperty {
    private float top;
    private float right;
    private float bottom;
    private float left;

    /**
     * A single instance created when the class loads; every CellProperty built without explicit
     * padding refers to this same object, giving 1.5 on top, right and left and 2.0 at the bottom.
     */
    public static final CellPaddingProperty DEFAULT_PADDING = new CellPaddingProperty(1.5f, 1.5f, 2.0f, 1.5f);

    public CellPaddingProperty(float top, float right, float bottom, float left) {
        // Zero is allowed, but one negative side makes the constructor throw, so no object is
        // created.
        if (top < 0 || right < 0 || bottom < 0 || left < 0) {
            throw new IllegalArgumentException("Padding cannot be negative");
        }

        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }
}
