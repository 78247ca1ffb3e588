/*
 * Holds the SAS_SCS_GLOBAL_REVISION table name constant; the class cannot be instantiated.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_SCS_TYPE_GLOBAL_REVISION {
	
	public final static String TABLE_NAME = "SAS_SCS_GLOBAL_REVISION";
	
	private Table_SAS_SCS_TYPE_GLOBAL_REVISION()
	{}

}
