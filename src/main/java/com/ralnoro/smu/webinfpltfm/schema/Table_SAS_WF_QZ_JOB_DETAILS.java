/*
 * Holds the SAS_WF_QZ_JOB_DETAILS table name and its IS_STATEFUL and IS_VOLATILE column names as
 * constants; the class cannot be instantiated.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_WF_QZ_JOB_DETAILS {
	
	public final static String TABLE_NAME = "SAS_WF_QZ_JOB_DETAILS";
	public final static String COLUMN_NAME_IS_STATEFUL = "IS_STATEFUL";
	public final static String COLUMN_NAME_IS_VOLATILE = "IS_VOLATILE";
	
	private Table_SAS_WF_QZ_JOB_DETAILS()
	{}

}
