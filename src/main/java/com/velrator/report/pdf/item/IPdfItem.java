package com.velrator.report.pdf.item;

import com.velrator.report.pdf.creator.Dimension;

/**
 * Common interface for all items.
 */
public interface IPdfItem {
	/**
	 * Calculate dimension of the item with a width hint.
	 * In other words, the item may be bounded by the provided width hint.
	 * @param wHint Width hint.
	 * @return Dimension of the item.
	 */
	Dimension calDimension(float wHint);
	
	/**
	 * Get a copy of the calculated dimension.
	 * @return Dimension of the item.
	 */
	Dimension getDimension();
}
