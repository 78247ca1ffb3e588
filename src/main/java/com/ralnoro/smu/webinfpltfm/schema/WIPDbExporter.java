/*
 * Exports workflow schema records and reports the schema version of the source database through a
 * replaceable version reader, which defaults to SchemaVersionReader. Setting the export profile
 * passes its product version on to the reader when the reader accepts one. A reader swapped in
 * later through the setter gets no product version unless the profile is set again.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.AbstractDbExporter;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ExportProfile;
import com.ralnoro.smu.webinfpltfm.ProductVersionInterface;
import com.ralnoro.smu.webinfpltfm.SchemaVersionReaderInterface;
import com.ralnoro.util.UsageVersion;

/**
 * The database utility for exporting records from the workflow schema.
 * 
 **/
public class WIPDbExporter extends AbstractDbExporter
{

    /**
     * May be set to null through the setter, in which case the reported version is 0.0.0.
     */
    private SchemaVersionReaderInterface      _schemaVersionReader;

    /**
     * Default constructor.
     * 
     **/
    public WIPDbExporter()
    {
        _schemaVersionReader = new SchemaVersionReader();
    }

    /**
     * @see com.ralnoro.smu.webinfpltfm.DbExporterInterface#setExportProfile
     */
    @Override
    public void setExportProfile(ExportProfile exportProfile)
    {
        super.setExportProfile(exportProfile);
        if (_schemaVersionReader instanceof ProductVersionInterface)
        {
            ((ProductVersionInterface) _schemaVersionReader).setProductVersion(exportProfile.getProductVersion());
        }
    }

    public void setSchemaVersionReader(SchemaVersionReaderInterface schemaVersionReader)
    {
        _schemaVersionReader = schemaVersionReader;
    }

    public SchemaVersionReaderInterface getSchemaVersionReader()
    {
        return _schemaVersionReader;
    }

    @Override
    public UsageVersion getDatabaseSchemaVersion() throws DbException
    {
        UsageVersion usageVersion = null;
        if (null == _schemaVersionReader)
        {
            usageVersion = new UsageVersion(0, 0, 0);
        }
        else
        {
            // Reads the version over the connection held by the base exporter.
            usageVersion = _schemaVersionReader.getSchemaVersion(getConnection());
        }
        return usageVersion;
    }

}
