package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.nls.collator.SASCollatorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The ImportSummary is a class to provide information about a Platform table import.
 */

public class ImportSummary {
   //---------------------------------------------------------------------------
   // Instance Variables
   //---------------------------------------------------------------------------

   private Map<String,Long>   _tableNameRecordCountMap   = new HashMap<String,Long>( 100);

   //---------------------------------------------------------------------------
   // Public Methods
   //---------------------------------------------------------------------------

   /**
    * Puts a table name and record count into the summary.
    *
    * @param   tableName
    *    The table name.  This argument cannot be <code>null</code>.
    *
    * @param   tableRecordCount
    *    The table record count.  This argument cannot be <code>null</code>.
    */

   public void putTableRecordCount( String tableName, Long tableRecordCount) {
      // Null counts are rejected because logRecordCountSummary unboxes every value to a long.
      if ((null == tableName) || (null == tableRecordCount)) {
         throw new IllegalArgumentException();
      }

      // Keys are case-sensitive. A second put for the same name replaces the earlier count rather
      // than adding to it.
      _tableNameRecordCountMap.put( tableName, tableRecordCount);
   }


   /**
    * Removes a table name and record count from the summary.
    *
    * @param   tableName
    *    The table name whose table record count is to be removed.  If <code>null</code>, nothing
    *    is removed.
    */

   public void removeTableRecordCount( String tableName) {
      if (null != tableName) {
         _tableNameRecordCountMap.remove( tableName);
      }
   }


   /**
    * Gets a map where the keys are the table names and values are the inserted record counts.
    *
    * @return A map of table names and inserted record counts.
    */

   public Map<String,Long> getTableNameRecordCountMap() {
      // A copy is returned so callers cannot change the summary through the returned map.
      return new HashMap<String,Long>( _tableNameRecordCountMap);
   }


   /**
    * Logs a table record summary.
    */

   public void logRecordCountSummary() {
      logRecordCountSummary( getTableNameRecordCountMap());
   }


   /**
    * Logs a table record summary.
    *
    * @param   tableNameRecordCountMap
    *    The table name-record count map.
    */

   public static void logRecordCountSummary( Map<String,Long> tableNameRecordCountMap) {
      Logger logger = Logger.getLogger( ImportSummary.class);

      // The whole report is built only when INFO logging is on, so no formatting cost is paid
      // otherwise.
      if (logger.isInfoEnabled()) {
         long insertedRows = 0;

         List<String> tableNames = new ArrayList<String>( tableNameRecordCountMap.keySet());

         // Names are sorted with the collator rather than by String's natural order.
         Collections.sort( tableNames, SASCollatorFactory.createCollator());

         StringBuilder buffer = new StringBuilder( tableNames.size() * 80);
         String lineSeparator = System.getProperty( "line.separator");

         buffer.append( "Database Table Summary");
         buffer.append( lineSeparator);
         buffer.append( lineSeparator);

         // Calculate the maximum length of the table names.

         int maxTableNameLength = 0;

         // The name column is as wide as the longest name, and 0 when the map is empty.
         // StringUtils.center never truncates, so a label longer than the column is still written
         // at full length.
         for (String tableName: tableNames) {
            if (tableName.length() > maxTableNameLength) {
               maxTableNameLength = tableName.length();
            }
         }

         String tableRecordCountColumnLabel = "Table Record Count";
         String tableNameColumnLabel        = "Table Name";

         // The count column is 20 characters, since the 18-character label is shorter than the
         // minimum of 20.
         int tableRecordCountColumnLength   = Math.max( 20, tableRecordCountColumnLabel.length());
         char headingSeparatorChar          = '=';
         char fillChar                      = ' ';

         // Output the column headings.

         buffer.append( StringUtils.center( tableNameColumnLabel, maxTableNameLength));
         buffer.append( fillChar);
         buffer.append( StringUtils.center( tableRecordCountColumnLabel, tableRecordCountColumnLength));
         buffer.append( lineSeparator);

         // Underline the column headings.

         buffer.append( StringUtils.rightPad( "", maxTableNameLength, headingSeparatorChar));
         buffer.append( fillChar);
         buffer.append( StringUtils.rightPad( "", tableRecordCountColumnLength, headingSeparatorChar));
         buffer.append( lineSeparator);

         // Output table record counts.

         for (String tableName: tableNames) {
            // This unboxing would throw on a null count, which putTableRecordCount prevents.
            long tableRecordCount = tableNameRecordCountMap.get( tableName);

            buffer.append( StringUtils.rightPad( tableName, maxTableNameLength));
            buffer.append( fillChar);
            buffer.append( StringUtils.leftPad( Long.toString( tableRecordCount), tableRecordCountColumnLength));
            buffer.append( lineSeparator);

            // Update the inserted row count.

            insertedRows += tableRecordCount;
         }

         // Output the total count.

         buffer.append( StringUtils.rightPad( "", maxTableNameLength + 1, fillChar));
         buffer.append( StringUtils.rightPad( "", tableRecordCountColumnLength, headingSeparatorChar));
         buffer.append( lineSeparator);

         buffer.append( StringUtils.rightPad( "", maxTableNameLength + 1));

         String totalInsertedRows = Long.toString( insertedRows);

         buffer.append( StringUtils.leftPad( totalInsertedRows, tableRecordCountColumnLength));

         logger.info( buffer.toString());
      }
   }

}
