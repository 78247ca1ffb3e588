package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.AbstractDbImporterFactory;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbImporterInterface;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.schema.version_5_0.WIPDbImporter;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;

/**
 * The factory for creating the database utility that import data supported by the workflow
 * schema.
 * 
 **/
public class WIPDbImporterFactory extends AbstractDbImporterFactory
{

    // 
    // Public member methods
    // 

    /**
     * Default constructor.
     * 
     **/
    public WIPDbImporterFactory()
    {
        super();
    }

    /**
     * Create an instance of DbImporterInterface for the given import profile.
     * 
     * @param importProfile
     *            The import profile.
     * @return An implementation of DbImporterInterface.
     * @throws DbException
     *             If an error happens.
     * @see com.ralnoro.smu.webinfpltfm.DbImporterFactoryInterface#newDbImporter
     */
    @Override
    public DbImporterInterface newDbImporter(ImportProfile importProfile) throws DbException
    {
        DbImporterInterface importer = null;

        // Get the connection to the target database.
        Connection connection = importProfile.getDbConfig().getConnection();

        // Determine the schema version of the target database. 
        if (null == importProfile.getTargetSchemaVersion())
        {
            // The database is consulted only when the profile has no target version. A version
            // already in the profile is used as given.
            UsageVersion toVersion = readSchemaVersionFromDatabase(connection);
            if (null == toVersion)
            {
                // A null from the reader means the version could not be determined, so the import
                // stops here.
                throw new DbException("Unable to determine schema version for the target database.");
            }
            // Stored so the check below and the created importer read the same target version from
            // the profile.
            importProfile.setTargetSchemaVersion(toVersion);
        }

        UsageVersion fromVersion = importProfile.getSourceSchemaVersion();
        UsageVersion toVersion = importProfile.getTargetSchemaVersion();

        // Only a 5.0.0 target is supported. Any other target is rejected before an importer is
        // created.
        if (0 != WIPDbSchemaVersions.VERSION_5_0_0.compareTo(toVersion))
        {
            throw new DbException("Unable to import records into the database whose schema version is " + toVersion.toString()
                    + " since this database migration utility is intended for use with a database whose schema version is "
                    + WIPDbSchemaVersions.VERSION_5_0_0.toString() + ".");
        }

        // Create a DbImporterInterface implementation for the given pair of source and target schema versions.
        // The implementation is specific to the target schema version.

        //
        // Create an instance of DbImporterInterface for the target schema version, 5.0.0.
        //
        if (0 == WIPDbSchemaVersions.VERSION_5_0_0.compareTo(fromVersion))
        {
            // Every accepted source version, 1.0.0 through 5.0.0, gets the same importer class.
            // The branches only decide which source versions are accepted.
            importer = new WIPDbImporter();
        }
        else if (0 == WIPDbSchemaVersions.VERSION_4_0_0.compareTo(fromVersion))
        {
            importer = new WIPDbImporter();
        }
        else if (0 == WIPDbSchemaVersions.VERSION_3_0_0.compareTo(fromVersion))
        {
            importer = new WIPDbImporter();
        }
        else if (0 == WIPDbSchemaVersions.VERSION_2_0_0.compareTo(fromVersion))
        {
            importer = new WIPDbImporter();
        }
        else if (0 == WIPDbSchemaVersions.VERSION_1_0_0.compareTo(fromVersion))
        {
            importer = new WIPDbImporter();
        }
        else
        {
            // Any other source version, such as 4.1.0, is rejected.
            throw new DbException("An implementation is not available to migrate from a database whose schema version is "
                    + fromVersion.toString() + ".");
        }

        // The importer receives the profile, including the target version resolved above.
        importer.setImportProfile(importProfile);

        return importer;
    }

    /**
     * Read the schema version of the database.
     * The SchemaVersionReader class is used to read it.
     * 
     * @param connection
     *            A connection to the database.
     * @return The schema version of the database or null if it cannot be determined.
     * 
     * @throws DbException
     *             If an schema version cannot be determined.
     */
    public UsageVersion readSchemaVersionFromDatabase(Connection connection) throws DbException
    {
        // The SchemaVersionReader is instantiated directly; there is no Factory class.
        SchemaVersionReader schemaVersionReader = new SchemaVersionReader();
        // A new reader is created for each call.
        UsageVersion usageVersion = schemaVersionReader.getSchemaVersion(connection);
        return usageVersion;
    }

}
