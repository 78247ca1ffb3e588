/*
 * Holds the SAS_ACTION_EXECUTOR table name and four column names as string constants; the private
 * constructor prevents instances.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_ACTION_EXECUTOR {
	
	public final static String TABLE_NAME = "SAS_ACTION_EXECUTOR";
	public final static String COLUMN_NAME_EXECUTOR_AUDIT_ID = "AUDIT_ID";
	public final static String COLUMN_NAME_EXECUTOR_NM = "EXECUTOR_NM";
	public final static String COLUMN_NAME_EXECUTOR_TYPE_NM = "EXECUTOR_TYPE_NM";
	public final static String COLUMN_NAME_EXECUTOR_VERSION_NO = "EXECUTOR_VERSION_NO";
	
	private Table_SAS_ACTION_EXECUTOR()
	{}

}
