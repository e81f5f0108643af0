package com.velrator.smc.report.common;

/**
 * Represent the text of one table cell
 *
 */
public class CellData {

	private String data;

	/**
	 * @param data the text of the cell
	 */
	public CellData(String data) {
		// The text is stored as given; null is not rejected.
		this.data = data;
	}

	/**
	 * @return the text of the cell
	 */
	public String getData() {
		return data;
	}
}
