/*
 * Holds the SAS_SCHEMA_INFO table name, the table SchemaVersionReader queries by default.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_SCHEMA_INFO {
	
	public final static String TABLE_NAME = "SAS_SCHEMA_INFO";
	
	private Table_SAS_SCHEMA_INFO()
	{}
}
