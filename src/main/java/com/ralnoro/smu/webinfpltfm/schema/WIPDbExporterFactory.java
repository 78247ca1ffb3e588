package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.AbstractDbExporterFactory;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbExporterInterface;
import com.ralnoro.smu.webinfpltfm.ExportProfile;
import com.ralnoro.smu.webinfpltfm.schema.version_5_0.WIPDbImporter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The factory for creating the database utility objects that export various records from the workflow schema.
 * 
 **/
public class WIPDbExporterFactory extends AbstractDbExporterFactory
{

    /**
     * Default constructor.
     * 
     **/
    public WIPDbExporterFactory()
    {
        super();
    }

    /**
     * @see com.ralnoro.smu.webinfpltfm.DbExporterFactoryInterface#newDbExporter
     */
    @Override
    public DbExporterInterface newDbExporter(ExportProfile exportProfile) throws DbException
    {

        // Set the names of tables that should not be exported into the backup file.
        //
        Set<String> excludeTableNames = new HashSet<String>(4);
        // These four tables are passed as the exclude set on every call.
        excludeTableNames.add("SAS_WF_AUTH_TOKENS");
        excludeTableNames.add("SAS_WF_OPERAND_ACE");
        excludeTableNames.add("SAS_WF_POLICY_ACE");
        excludeTableNames.add("SAS_WF_STATUS_ACE");
        exportProfile.setExcludeTableNames(excludeTableNames);

        // Set the names of tables to be included in the backup file.
        //
        Set<String> includeTableNames = null;
        // When the system property export.table.names is present, it overrides the default include
        // list.
        String tableNamesProperty = System.getProperty("export.table.names");
        if (null == tableNamesProperty)
        {
            includeTableNames = new HashSet<String>(new WIPDbImporter().getExportTableNames());
        }
        else
        {
            // Names must be separated by exactly a comma and a space. "A, B" gives {A, B}, but
            // "A,B" stays one name. Duplicate names collapse in the set.
            includeTableNames = new HashSet<String>(Arrays.asList(tableNamesProperty.split(", ")));
        }
        exportProfile.setIncludeTableNames(includeTableNames);

        DbExporterInterface dbExporter = new WIPDbExporter();

        // Called after both name sets are on the profile, so the exporter receives the completed
        // profile.
        dbExporter.setExportProfile(exportProfile);

        return dbExporter;
    }

}
