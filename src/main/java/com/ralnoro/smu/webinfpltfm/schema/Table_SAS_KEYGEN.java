/*
 * Holds the SAS_KEYGEN table name and its IDENTIFIER_CD and KEY_CNT column names as constants.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_KEYGEN {
	
	public final static String TABLE_NAME = "SAS_KEYGEN";
	public final static String COLUMN_NAME_IDENTIFIER_CD = "IDENTIFIER_CD";
	public final static String COLUMN_NAME_KEY_CNT = "KEY_CNT";
	
	private Table_SAS_KEYGEN()
	{}

}
