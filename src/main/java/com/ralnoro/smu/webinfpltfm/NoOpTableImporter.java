package com.ralnoro.smu.webinfpltfm;

import java.io.ObjectInput;
import java.sql.Connection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * The NoOpTableImporter is a no-op class for a database table.  It reads the records of a table
 * and discards them.
 */

public class NoOpTableImporter extends AbstractTableImporter {
   ////////////////////////////////////////////////////////////////////////////
   // Public Methods
   ////////////////////////////////////////////////////////////////////////////

   /**
    * Reads records from a serialized object input and discards the values.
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
    *    The import summary where a record count of 0 is recorded for the table.
    *
    * @return Always 0, since no records are imported.
    *
    * @throws DbException
    *
    * @see com.ralnoro.smu.webinfpltfm.TableImporterInterface#processTable(java.sql.Connection,java.util.zip.ZipFile,java.util.zip.ZipEntry,com.ralnoro.smu.webinfpltfm.ImportSummary)
    */

   @Override
   public long processTable( Connection con, ZipFile zipFile, ZipEntry sourceTableEntry, ImportSummary importSummary) throws DbException {

      // Use the runtime class name as the logger name.

      String classname  = getClass().getName();
      // The runtime class name is used so that subclasses log under their own name.
      Logger logger     = Logger.getLogger( classname);
      boolean isDebug   = logger.isDebugEnabled();

      ObjectInput input = null;
      String tableName  = null;

      try {
         input = newObjectInput( zipFile, sourceTableEntry);

         TableDefinition tableDefinition  = getTableDefinition( input, false);

         tableName                        = tableDefinition.getTableName();

         int recordCount                  = tableDefinition.getRecordCount();

         if (logger.isInfoEnabled()) {
            logger.info( "The records from database table " + tableName + " will not be imported.");
         }

         Object data = null;

         // Every value is read in record order, then column order, which is how the entry stores
         // them. This is what lets each value be logged at debug level before it is discarded.
         for (int i = 1; i <= recordCount; i++) {
            if (isDebug) {
               logRecord( i);
            }

            for (ColumnDefinition columnDefinition: tableDefinition.getColumnDefinitions()) {

               // Read the next value.

               data = readColumnDataFromObjectInput( columnDefinition, input);

               if (logger.isDebugEnabled()) {
                  logData( columnDefinition.getColumnName(), data);
               }
            }
         }
      }

      finally {
         // The input is closed even when reading fails.
         closeObjectInput( input);
      }

      // Update the import summary.

      importSummary.putTableRecordCount( tableName, 0L);

      return 0L;
   }
}
