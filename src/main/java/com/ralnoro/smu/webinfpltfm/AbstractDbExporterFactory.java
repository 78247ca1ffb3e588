package com.ralnoro.smu.webinfpltfm;

/**
 * Title: AbstractDbExporterFactory.java
 * <p>
 * Description: Base class of the factories which create DbExporterInterface implementations.
 * </p>
 */
public abstract class AbstractDbExporterFactory implements DbExporterFactoryInterface {

	/**
	 * Constructor.
	 */
	protected AbstractDbExporterFactory() {
		// Do nothing
	}

	/**
	 * Creates an export utility used to export the database described by the specified profile to
	 * a serialized file.
	 * 
	 * @param exportProfile the profile holding the configuration of the database to be exported
	 * @return An exporter utility for the specified profile
	 * @throws DbException an error occurred while creating the exporter
	 */
    public abstract DbExporterInterface newDbExporter(ExportProfile exportProfile)
    		throws DbException;
	
}
