package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

import java.io.File;

/**
 * Interface to an exporter.
 * <p>
 * The user of this interface typically will invoke the following methods in the order shown:
 * <ol>
 * <li> {@link #setExportProfile setExportProfile} to set the exporter's profile.
 * <li> {@link #exportDatabaseToFile(File) exportDatabaseToFile} to export the database.
 * </ol>
 * Then, upon completion, the  {@link #destroy() destroy} method should be invoked to free up any resources used.
 */
public interface DbExporterInterface {
	/**
	 * @param theExportProfile the exporter profile
	 */
	void setExportProfile(ExportProfile theExportProfile);

	/**
	 * @return the exporter profile
	 */
	public ExportProfile getExportProfile();

	/**
	 * @return the database schema version
	 * @throws DbException if the version can not be determined.
	 */
	public UsageVersion getDatabaseSchemaVersion()
	throws DbException;

	/**
	 * @param theExportFile the file where the database records will be written
	 * @throws DbException if the database can not be exported.
	 */
	void exportDatabaseToFile(File theExportFile)
	throws DbException;

	/**
	 * Invoke this method to free up any resources used.
	 */
	public void destroy();
}
