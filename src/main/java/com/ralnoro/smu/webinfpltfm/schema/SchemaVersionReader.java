/*
 * Reads a database's schema version by running one query on a connection the caller supplies. The
 * int in the first column of the first row becomes a UsageVersion that has only a major part. The
 * query defaults to SAS_SCHEMA_INFO and can be replaced through its setter before a read. An
 * optional product version, normalized by its setter, lets the reader report VERSION_2_0_0 when
 * product 9.2_M2 stores a value equal to VERSION_1_0_0. The statement and result set are closed
 * here, but the connection is left open for the caller.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ProductVersionInterface;
import com.ralnoro.smu.webinfpltfm.SchemaVersionReaderInterface;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class SchemaVersionReader implements SchemaVersionReaderInterface, ProductVersionInterface
{

    /**
     * Only column one of the first row is read, as an int, so any replacement query must return
     * the version number there.
     */
    private String _schemaVersionSelectSQL = "SELECT SCHEMA_VERSION_NO FROM SAS_SCHEMA_INFO";
    /**
     * Trimmed product version, or null when unset or blank; compared exactly against "9.2_M2" when
     * the version is read.
     */
    private String _productVersion;

    public SchemaVersionReader()
    {
    }

    /***************************************************************************
     * Creates an instance that specifies the product version with which the
     * returned schema version will be inspected.
     * @param productVersion is the version of the product (for example,
     * "9.2_M2"). It is trimmed; <code>null</code> or a zero length string
     * leaves the product version unset.
     **************************************************************************/
    public SchemaVersionReader(String productVersion)
    {
        setProductVersion(productVersion);
    }

    public String getProductVersion()
    {
        return _productVersion;
    }

    /**
     * Example: " 9.2_M2 " is stored as "9.2_M2", while "" and "   " become null, so a blank value
     * never triggers the override. The method is final, so the constructor's call cannot reach a
     * subclass override.
     */
    public final void setProductVersion(String productVersion)
    {
        String mungedProductVersion = productVersion;
        if (null != productVersion)
        {
            mungedProductVersion = productVersion.trim();
            if (0 == mungedProductVersion.length())
            {
                mungedProductVersion = null;
            }
        }
        this._productVersion = mungedProductVersion;
    }

    /**
     * Rejects null or whitespace-only SQL with IllegalArgumentException; accepted SQL is stored
     * untrimmed.
     */
    public void setSchemaVersionSelectSQL(String sql)
    {
        if (null == sql || 0 == sql.trim().length())
        {
            throw new IllegalArgumentException(
                    "SQL to query the schema version must be specified.");
        }
        this._schemaVersionSelectSQL = sql;
    }

    /**
     * Returns null when the query yields no rows, and any extra rows are ignored. An SQLException
     * from creating, running or reading the query is wrapped in DbException. A failure while
     * closing is only logged and does not change the result.
     */
    public UsageVersion getSchemaVersion(Connection dbConnection)
        throws DbException
    {
        UsageVersion version = null;
        Statement statement = null;
        ResultSet result = null;
        try
        {
            Logger log = Logger.getLogger(this.getClass());
            // The flag is read once, so the later checks skip building log strings when info
            // logging is off.
            boolean infoEnabled = log.isInfoEnabled();
            if (infoEnabled)
            {
                log.info("Querying the database schema version using: "
                        + this._schemaVersionSelectSQL);
            }
            statement = dbConnection.createStatement();
            result = statement.executeQuery(this._schemaVersionSelectSQL);
            if (result.next())
            {
                // Example: a stored 3 yields UsageVersion(3, 0, 0). A SQL NULL is read as 0 by
                // getInt, giving UsageVersion(0, 0, 0).
                int schemaVersion = result.getInt(1);
                version = new UsageVersion(schemaVersion, 0, 0);
                if (infoEnabled)
                {
                    log.info("Database schema version: " + schemaVersion);
                }

                // Both conditions must hold. A value equal to VERSION_1_0_0 with product "9.2_M3",
                // or with no product version, keeps the queried version.
                if (0 == WIPDbSchemaVersions.VERSION_1_0_0.compareTo(version)
                        && "9.2_M2".equals(this._productVersion))
                {

                    if (infoEnabled)
                    {
                        log
                                .info("Overriding schema version "
                                        + version.toString()
                                        + " queried from the database with version "
                                        + WIPDbSchemaVersions.VERSION_2_0_0.toString()
                                        + " since a non-unique schema version was used for product version "
                                        + this._productVersion);
                    }
                    // Replaces the queried object with the shared constant instance.
                    version = WIPDbSchemaVersions.VERSION_2_0_0;
                }
            }
        }
        catch (SQLException e)
        {
            throw new DbException("Unable to read the database schema's version",
                    e);
        }
        finally
        {
            // The nested finally runs the statement close even if closing the result set throws an
            // unchecked exception. The result set is closed first because it comes from the
            // statement.
            try
            {
                if (null != result)
                {
                    try
                    {
                        result.close();
                    }
                    catch (SQLException e)
                    {
                        Logger.getLogger(this.getClass()).error(e);
                    }
                }
            }
            finally
            {
                if (null != statement)
                {
                    try
                    {
                        statement.close();
                    }
                    catch (SQLException e)
                    {
                        Logger
                                .getLogger(this.getClass())
                                .error(
                                        "An exception was encountered attempting to close a database connection statement.",
                                        e);
                    }
                }
            }
        }
        return version;
    }

}
