package com.ralnoro.smu.webinfpltfm;

import java.sql.Connection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The TableImporterInterface interface is an interface to import a database table.
 */

public interface TableImporterInterface {
   /**
    * Imports the table definition and records from a database table.
    *
    * @param   con
    *    The database connection.
    *
    * @param   zipFile
    *    The ZIP file.
    *
    * @param   sourceTableEntry
    *    The ZIP file entry for the table that is being imported.
    *
    * @param   importSummary
    *    The import summary where logging information is to be recorded.
    *
    * @return The record count.
    *
    * @throws DbException
    */

   public long processTable( Connection con, ZipFile zipFile, ZipEntry sourceTableEntry, ImportSummary importSummary) throws DbException;


   /**
    * Imports the records from a database table.
    *
    * @param   con
    *    The database connection.
    *
    * @param   zipFile
    *    The ZIP file.
    *
    * @param   sourceTableEntry
    *    The ZIP file entry for the table that is being imported.
    *
    * @param   importSummary
    *    The import summary where logging information is to be recorded.
    *
    * @return The record count.
    *
    * @throws DbException
    */

   public long processTableRecords( Connection con, ZipFile zipFile, ZipEntry sourceTableEntry, ImportSummary importSummary) throws DbException;


   /**
    * Sets the import profile.
    *
    * @param   importProfile
    *    The database import profile.
    */

   public void setImportProfile( ImportProfile importProfile);


   /**
    * Gets the import profile.
    *
    * @return The database import profile.
    */

   public ImportProfile getImportProfile();
}
