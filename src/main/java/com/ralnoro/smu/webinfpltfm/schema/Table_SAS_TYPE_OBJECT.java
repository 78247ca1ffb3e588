/*
 * Holds the SAS_TYPE_OBJECT table name constant; the class cannot be instantiated.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_TYPE_OBJECT {
	
	public final static String TABLE_NAME = "SAS_TYPE_OBJECT";
	
	private Table_SAS_TYPE_OBJECT()
	{}

}
