/*
 * Holds the SAS_WF_QZ_LOCKS table name and its LOCK_NAME column name as constants.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_WF_QZ_LOCKS {
	
	public final static String TABLE_NAME = "SAS_WF_QZ_LOCKS";
	public final static String COLUMN_NAME_LOCK_NAME = "LOCK_NAME";

	private Table_SAS_WF_QZ_LOCKS()
	{}

}
