/*
 * Declares per-vendor lists of SQL statements to run before and after rows are inserted into a
 * table.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbVendor;

import java.util.List;

public interface PrePostCommandsInterface {

	public List<String> getPreInsertSQL(DbVendor vendor);
	public abstract List<String> getPostInsertSQL(DbVendor vendor);

}
