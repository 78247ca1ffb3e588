/*
 * Holds the SAS_WF_OPERAND_ATTRIBUTES table name and its OPERAND_ID, NAME_NM and VALUE_TXT column
 * names as constants.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_WF_OPERAND_ATTRIBUTES {
	
	public final static String TABLE_NAME = "SAS_WF_OPERAND_ATTRIBUTES";
	public final static String COLUMN_NAME_OPERAND_ID = "OPERAND_ID";
	public final static String COLUMN_NAME_NAME_NM = "NAME_NM";
	public final static String COLUMN_NAME_VALUE_TXT = "VALUE_TXT";
	
	private Table_SAS_WF_OPERAND_ATTRIBUTES()
	{}
}
