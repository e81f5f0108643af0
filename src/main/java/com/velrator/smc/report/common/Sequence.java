package com.velrator.smc.report.common;

/**
 * One part of a section in the order it was added: which list it is in and its index there.
 */
public class Sequence {

	private SourceType sourceType;
	/**
	 * Index into the list that sourceType names; no bounds are checked here.
	 */
	private int sourceIndex;

	public Sequence(SourceType sourceType, int sourceIndex) {
		this.sourceType = sourceType;
		this.sourceIndex = sourceIndex;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public int getSourceIndex() {
		return sourceIndex;
	}
}
