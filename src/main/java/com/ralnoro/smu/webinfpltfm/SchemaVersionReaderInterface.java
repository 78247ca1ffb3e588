package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

import java.sql.Connection;

/**
 * A class implementing the SchemaVersionReaderInterface interface obtains schema version
 * information from a database.
 */

public interface SchemaVersionReaderInterface {
   /**
    * Gets the schema version from a database.
    *
    * @param   con
    *    The database connection.
    *
    * @return The schema version of the database.
    *
    * @throws DbException
    */

   public UsageVersion getSchemaVersion( Connection con) throws DbException;

}
