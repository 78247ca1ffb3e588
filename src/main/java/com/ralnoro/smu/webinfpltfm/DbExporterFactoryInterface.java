package com.ralnoro.smu.webinfpltfm;

/**
 * Interface for an exporter factory.
 */
public interface DbExporterFactoryInterface {
	/**
	 * @param theExportProfile the profile for the exporter to create
	 * @return a new exporter
	 * @throws DbException if the exporter can not be created.
	 */
	DbExporterInterface newDbExporter(ExportProfile theExportProfile)
	throws DbException;
}
