/*
 * Kinds of section content, recorded in order by SectionItem's sequence list.
 */
package com.velrator.smc.report.common;

public enum SourceType {

	IMAGE(0),
	STRING(1),
	TABLE(2),
	SECTION(3);


	private int value;

	private SourceType(int value){
		this.value = value;
	}

	public Integer getValue(){
		return value;
	}
}
